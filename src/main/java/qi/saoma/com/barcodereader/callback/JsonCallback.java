/*
 * Turns an OkGo HTTP response body into a typed object with Gson, and leaves onSuccess and the
 * other callbacks to anonymous subclasses such as those in FiristOneActivity. The target type
 * comes from the constructor that was used: a Type, a Class, or neither, in which case
 * convertResponse parses nothing and returns null.
 */
package qi.saoma.com.barcodereader.callback;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import qi.saoma.com.barcodereader.bean.AdvertBean;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    public Activity activity;
    private Type type;
    private Class<T> clazz;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        T data = null;
        ResponseBody body = response.body();
        if (body == null) return null;
        System.out.println("123456" + body);

        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(body.charStream());
        // The JsonReader can be read only once. Each constructor fills just one of type and clazz,
        // so only one of these branches runs against the stream.
        if (type != null) data = gson.fromJson(jsonReader, type);
        if (clazz != null) {
            if (clazz.equals(AdvertBean.class)) {
                System.out.println("clazz:" + clazz);
                return gson.fromJson(jsonReader, clazz);
            }
            data = gson.fromJson(jsonReader, clazz);
            System.out.println("data:" + data);
        }
        return data;
    }

}
