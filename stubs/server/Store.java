/*
 * Stand-in for the app's server (data side): users, tokens, tasks, backups, SMS codes, orders,
 * kept in memory. Guarded by the Store's own monitor: StubServer handles each request inside
 * synchronized (store); a test that changes data while the server runs should do the same.
 */
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class User {
        public int id;
        public String wx_unionid = "";
        public String wx_openid = "";
        public String wx_name = "";
        /** "" until bound. */
        public String user_mobile = "";
        /** null until set through user/alter-password. */
        public String password;
        /** Paid state: the server never sets these, only test code does (is_vip 1 + vip_time). */
        public int is_vip;
        public String vip_time = "";
        /** 0 for every user the server makes. */
        public int user_level;
    }

    public static class Task {
        public int id;
        public int userId;
        public String shop_name = "";
        public String unit = "";
        public String company = "";
        public String number = "";
        public String customer = "";
        /** Two decimals, "0.00" when none. */
        public String price = "0.00";
        public String remark = "";
        public String address = "";
        /** 1 = weights recorded one by one (content), 2 = fixed piece weight x count. */
        public int specification_type = 1;
        public String singleton_weight = "";
        public String total = "0";
        /** Three decimals. */
        public String total_weight = "0.000";
        public List<String> content = new ArrayList<>();
        /** 0 = home list, 1 = recycle bin. */
        public int state;
        public String created_at = "";
        public String add_time = "";
    }

    public static class Backup {
        public int id;
        public int userId;
        public String email;
        public String begin_time;
        public String end_time;
        public String created_at;
        public String file;
    }

    public static class Order {
        public int id;
        public String vip_id;
        public String pay_type;
        public String pay_mode;
        public String created_at;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** token -> user id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** All users' tasks by id (ids are unique across users). */
    public final Map<Integer, Task> tasks = new LinkedHashMap<>();
    public final List<Backup> backups = new ArrayList<>();
    /** mobile -> last verification code sent. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** advert id -> clicks. */
    public final Map<Integer, Integer> advertClicks = new HashMap<>();
    /** Share click records: {user id, share_id, share_updated}. */
    public final List<String[]> shareRecords = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextTaskId = 1;
    private int nextBackupId = 1;
    private int nextOrderId = 1;

    public synchronized User userByToken(String token) {
        Integer id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized User userByUnionid(String unionid) {
        for (User u : users.values()) {
            if (u.wx_unionid.equals(unionid)) return u;
        }
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (User u : users.values()) {
            if (u.user_mobile.equals(mobile)) return u;
        }
        return null;
    }

    synchronized User addUser(String unionid) {
        User u = new User();
        u.id = nextUserId++;
        u.wx_unionid = unionid;
        users.put(u.id, u);
        return u;
    }

    /** Removes the user with their tokens, tasks and backups. */
    synchronized void removeUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        tasks.values().removeIf(t -> t.userId == u.id);
        for (Iterator<Backup> it = backups.iterator(); it.hasNext(); ) {
            if (it.next().userId == u.id) it.remove();
        }
    }

    synchronized String newToken(User u) {
        String t = hex(24);
        tokens.put(t, u.id);
        return t;
    }

    synchronized Task addTask(Task t) {
        t.id = nextTaskId++;
        tasks.put(t.id, t);
        return t;
    }

    synchronized Backup addBackup(Backup b) {
        b.id = nextBackupId++;
        backups.add(b);
        return b;
    }

    synchronized Order addOrder(Order o) {
        o.id = nextOrderId++;
        orders.add(o);
        return o;
    }

    synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    synchronized String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
