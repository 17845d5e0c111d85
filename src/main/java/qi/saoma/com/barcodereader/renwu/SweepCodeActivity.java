/*
 * Runs a camera barcode scanner that cuts a weight out of each scanned code and collects the
 * weights as a list shown in a five-column grid, with a running count and total. Surface callbacks
 * open the camera and create a CaptureActivityHandler, which delivers each decode to handleDecode.
 * From there onResult extracts the weight using a stored start,length,decimals rule, and addCode
 * checks capacity, duplicates and distance from the average before inserting at the head of list.
 * refreshCountAndWeight recomputes the total after every change and writes the list back into the
 * first saved record in SpUtils. The back button returns the list as JSON; manual entry goes
 * straight to addCode.
 */
package qi.saoma.com.barcodereader.renwu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.adapter.NewShuruadapter;
import qi.saoma.com.barcodereader.base.BaseCameraActivity;
import qi.saoma.com.barcodereader.bean.Numberbean;
import qi.saoma.com.barcodereader.bean.SaveSrmBean;
import qi.saoma.com.barcodereader.qr.CameraManager;
import qi.saoma.com.barcodereader.qr.CaptureActivityHandler;
import qi.saoma.com.barcodereader.qr.InactivityTimer;
import qi.saoma.com.barcodereader.qr.ViewfinderView;
import qi.saoma.com.barcodereader.utils.Arith;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.CustomToast;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.MyUtils;
import qi.saoma.com.barcodereader.utils.NetUtil;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;
import qi.saoma.com.barcodereader.widget.ScanInputDialog;

public class SweepCodeActivity extends BaseCameraActivity implements SurfaceHolder.Callback , TextToSpeech.OnInitListener{
    private CaptureActivityHandler handler;
    private boolean hasSurface;
    /**
     * Reset to null on every resume and passed as-is to each new CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private TextView count_price;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * When true, each decode vibrates for VIBRATE_DURATION milliseconds; loaded per user in
     * onCreate.
     */
    private boolean camera_vibrate;
    /**
     * Result code sent back to the caller together with the JSON list when the back button is
     * pressed.
     */
    public static int Result_Code = 5;
    private ImageView flash_btn;
    private TextView back,total,tv_result,tv_shuru;
    private RecyclerView recy_view;
    private String user_id;
    private String unit;
    private String price;
    /**
     * Total of all parseable weights in list; rebuilt by refreshCountAndWeight and read by addCode
     * as the basis of the average check, so it must be refreshed after every list change.
     */
    private double sum;
    /**
     * Item most recently built by addCode; showYuyinDialog copies it at open time because a later
     * scan replaces it.
     */
    private Numberbean numberbean;
    private boolean pk;
    private NewShuruadapter shuruadapter;
    private TextToSpeech textToSpeech;
    /**
     * Only read behind a length check on sb, so a value left from an earlier scan never affects a
     * one-character result.
     */
    private char secondChar;
    //控制是否语音读出重量
    private boolean isControlSpeak = false;
    /**
     * When true, addCode skips the average check; set from the checkbox in the average dialog.
     */
    private boolean judge = false;
    private ViewfinderView viewfinderView;
    //是否开启闪光灯
    private boolean isTorchOn = true;
    /**
     * Required barcode length from the intent; 0 turns the length check in handleDecode off.
     */
    private int lenght = 0;
    /**
     * Scanned items, newest first; the adapter, the totals and the saved record all read this same
     * list.
     */
    private List<Numberbean> list = new ArrayList<>();
    /**
     * Items already counted before this screen opened; they reduce how many more addCode accepts.
     */
    private  int totalNum = 0;
    /**
     * Codes already taken, used for duplicate detection; entries are removed by value because
     * their order does not follow list.
     */
    private ArrayList<String>  saoma_list = new ArrayList<>();

    /**
     * Per-user switch for duplicate detection, on by default; when off, saoma_list is not updated
     * by scans or deletes.
     */
    private boolean chongfusaomajiance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CameraManager.init(this);
        user_id = SpUtils.getString(this, "user_id", "");
        unit = SpUtils.getString(this, user_id + "shopedanwei", null);
        price = SpUtils.getString(this, user_id + "money", "");
        chongfusaomajiance = SpUtils.getBoolean(this, user_id + "chongfusaomajiance", true);
        camera_vibrate = SpUtils.getBoolean(this, user_id + "camera_vibrate", true);
        isControlSpeak = SpUtils.getBoolean(this, "key_control_speak", true);
        isSpeakPlus = SpUtils.getBoolean(this, "key_control_speak_plus", false);
         totalNum = getIntent().getIntExtra("total",0);
         lenght = getIntent().getIntExtra("lenght",0);
        viewfinderView = findViewById(R.id.viewfinder_view);
        count_price = findViewById(R.id.count_price);
        total = findViewById(R.id.total);
        tv_result = findViewById(R.id.tv_result);
        tv_shuru = findViewById(R.id.tv_shuru);
        flash_btn = findViewById(R.id.flash_open);
        back = findViewById(R.id.back);
        pk = getIntent().getBooleanExtra("pk",false);
        inactivityTimer = new InactivityTimer(this);
        flash_btn.setOnClickListener(listener);
        back.setOnClickListener(listener);
        tv_shuru.setOnClickListener(listener);
        recy_view = findViewById(R.id.recy_view);
        recy_view.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        shuruadapter = new NewShuruadapter(list, this);
        recy_view.setAdapter(shuruadapter);
        shuruadapter.setOnYCClickListener(ycClickListener);
        initTTS();
        String listJson = getIntent().getStringExtra("list");
        // A list passed by the caller is restored ahead of any new scans, and the totals and saved
        // record are refreshed before the first scan.
        if (null != listJson){
            List<Numberbean>  savedList = JSON.parseArray(listJson,Numberbean.class);
            if (savedList != null) {
                list.addAll(0, savedList);
                        refreshCountAndWeight();
                        shuruadapter.SetupWZ();
                        shuruadapter.notifyDataSetChanged();
                        // saoma_list gets one entry per restored item; an item without a code gets
                        // a random UUID, which can never equal a scanned code.
                        for (Numberbean bean : list) {
                            if (!TextUtils.isEmpty(bean.getCode())) {
                                saoma_list.add(bean.getCode());
                            } else {
                                saoma_list.add(UUID.randomUUID().toString());
                            }
                        }
            }
        }
    }

    /**
     * Prepares two speech engines: the cloud synthesizer used by speak when the speak-plus option
     * is on and the network is up, and the platform TextToSpeech used otherwise.
     */
    private void initTTS() {
        SpeechUtility.createUtility(this, "appid=" + MyContants.XUNFEI_APPID);
        // The init result is ignored; speak only checks that mTts was created.
        mTts = SpeechSynthesizer.createSynthesizer(this, new InitListener() {
            @Override
            public void onInit(int code) {
            }
        });
        if (mTts != null) {
            //参数设置
            //清空参数
            mTts.setParameter("params", null);
            //设置合成
            mTts.setParameter("engine_type", "cloud");
            //设置发音人
            mTts.setParameter("voice_name", "xiaoyan");
            //设置合成语速
            mTts.setParameter("speed", "50");
            //设置合成音调
            mTts.setParameter("pitch", "50");
            //设置合成音量
            mTts.setParameter("volume", "50");
            //设置播放器音频流类型
            mTts.setParameter("stream_type", "3");
            //设置播放合成音频打断音乐播放
            mTts.setParameter("request_audio_focus", "true");
        }
        if (textToSpeech == null) {    // 如果当前的对象为非空的话，则不重新new了
            // The activity itself is the init listener, so onInit sets the language once the
            // engine is ready.
            textToSpeech = new TextToSpeech(this, this); // 参数2 为当TTS初始化完成后回调接口
            textToSpeech.setPitch(0.5f);
            textToSpeech.setSpeechRate(1.0f);
        }
    }

    /**
     * Handles the back, flash and manual-entry buttons.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // The current list goes back to the caller as JSON under "code", so entries
                    // survive leaving the screen.
                    Intent intent = new Intent();
                    intent.putExtra("code", JSON.toJSONString(list) );
                    setResult(Result_Code, intent);
                    finish();
                    break;
                case R.id.flash_open:
                    CameraManager.get().openFlash();

                    break;
                case R.id.tv_shuru:
                    showInputDialog();
                    break;
            }
        }
    };

    /**
     * Rewinds the beep after it plays, so the same prepared player can start again on the next
     * decode.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    };

    /**
     * Grid callbacks: a weight edited in the grid triggers a recount, and a long press asks before
     * deleting that position.
     */
    private NewShuruadapter.YCClickListener ycClickListener = new NewShuruadapter.YCClickListener() {
        @Override
        public void otherClick() {

        }

        @Override
        public void OnYCClickListener() {

        }



        @Override
        public void OnSXListener(View view) {

        }

        @Override
        public void onWeightChangeListener() {
            refreshCountAndWeight();
        }

        @Override
        public void onLongClickListener(int position) {
            showDeleteDialog(Gravity.CENTER, R.style.Alpah_aniamtion, position);
        }
    };
    /**
     * Set while the delete dialog is open and cleared by its dismiss listener.
     */
    private boolean dialogIsShow = false;

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface already exists (for example on return from pause), the camera opens at
        // once; otherwise surfaceCreated opens it once the surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off for this resume; vibration is still
        // governed by camera_vibrate.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is stopped and set to null so that initCamera builds a new one on the next
        // resume, and a restart posted by handleDecode finds null and does nothing.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mTts) {
            // 退出时释放连接
            mTts.stopSpeaking();
            mTts.destroy();
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        inactivityTimer.shutdown();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called for each decoded barcode. It beeps, shows the raw text, and passes the code to
     * onResult only when it is non-empty and matches the preset length.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = rawResult.getText();
        tv_result.setVisibility(View.GONE);
        if ("".equals(resultString)) {
            Toast.makeText(this, "二维码格式有误", Toast.LENGTH_SHORT).show();
        } else {
            // With lenght 13, a 12-character code is shown but rejected with a toast, and nothing
            // is added.
            if (lenght > 0 && resultString.length() != lenght){
                 tv_result.setText("当前条纹码：" + resultString);
                 tv_result.setVisibility(View.VISIBLE);
                 ToastUtils.showCenterToast(this,"条码长度与预设的条码长度不一致请重新扫码！",2000);
            }else {
                tv_result.setText("当前条纹码：" + resultString);
                tv_result.setVisibility(View.VISIBLE);
                onResult(resultString);
            }
        }
        // Decoding resumes 1.5 seconds later whatever the outcome, so one code shown in the
        // viewfinder is not read again immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler may have been cleared by onPause during the delay.
                if (handler != null) {
                    handler.restartPreviewAndDecode();
                }
            }
        }, 1500);
    }




    /**
     * Opening failures return quietly without a handler, so no decoding takes place until the next
     * resume succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface guards against opening the camera twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Builds the beep player once and reuses it on later resumes. It is skipped while beeps are
     * off, and if loading fails mediaPlayer stays null so no sound is played.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Beep and vibration are independent: either can happen without the other.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (camera_vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }


    //刷新数量和总重量
    private void refreshCountAndWeight() {
        // Blank weights are skipped and unparseable ones are logged and skipped, so they count as
        // items but add nothing. For example, weights "1.5", "2.25" and "" give 3 items and a
        // total of 3.750.
        sum = 0.00;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMunber() != null && list.get(i).getMunber().length() > 0)
                try {
                    sum = Arith.add(sum, Double.parseDouble(list.get(i).getMunber()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        DecimalFormat decimalFormat = new DecimalFormat("#0.000");
        count_price.setText("您已输入" + list.size() + "件,单价" + price + "元/" + unit);
        total.setText("总重量：" + decimalFormat.format(sum) + unit);
        // Every recount also persists the list, so all paths that change list reach the saved
        // record through here.
        refreshSrmDate();
    }

    /**
     * Overwrites the first record stored under user_id + "srmdatelist" with the current list,
     * codes, count and unrounded total. If no record is stored, nothing is persisted.
     */
    private void refreshSrmDate()
    {
        String srmdatelist = SpUtils.getString(this, user_id + "srmdatelist", null);
        List<SaveSrmBean> dateList = JSON.parseArray(srmdatelist, SaveSrmBean.class);
        if (dateList == null || dateList.size() < 1)
            return;
        dateList.get(0).setList(list);
        dateList.get(0).setState(0);
        dateList.get(0).setTab(2);
        dateList.get(0).setSaoma_list(saoma_list);
        dateList.get(0).setTotal(list.size());
        dateList.get(0).setTotal_weight(String.valueOf(sum));
        SpUtils.putString(this, user_id + "srmdatelist", JSON.toJSONString(dateList));
    }



    /**
     * 删除确认弹窗
     * @param position 要删除的条目位置
     **/

    private void showDeleteDialog(int Gravity, int animation, final int position) {
        dialogIsShow = true;
        final BaseDialog dialogqueren = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_delete_shuzi)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity)
                .setAnimation(animation)
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        dialogqueren.show();
        TextView content = dialogqueren.getView(R.id.tv_content);
        content.setText("您确定要删除" + list.get(position).getMunber());
        TextView canel = dialogqueren.getView(R.id.tv_canel);
        canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogqueren.dismiss();
            }
        });
        TextView yes = dialogqueren.getView(R.id.tv_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogqueren.dismiss();
                // 按条码移除，saoma_list 的顺序与 list 不一致
                if (chongfusaomajiance)
                    saoma_list.remove(list.get(position).getCode());
                list.remove(position);
                shuruadapter.notifyDataSetChanged();
                refreshCountAndWeight();
            }
        });
        dialogqueren.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogIsShow = false;
            }
        });
    }


    /**
     * Cuts the weight out of the code using the saved "start,length,decimals" rule, where start
     * counts from 1. Example: rule 3,5,2 with code "AB01234XYZ" gives text "01234", a point before
     * the last two digits gives "012.34", and the leading zero is dropped to give "12.34".
     */
    private void onResult(String resultString) {
        String Intercept_point = SpUtils.getString(this, "Intercept_point", "");
        String start = "0";
        String length = "0";
        String xiaoshudianweishu = "0";
        if (resultString.length() > 0) {
            String[] resultStrings = Intercept_point.split(",");
            start = resultStrings[0];
            length = resultStrings[1];
            xiaoshudianweishu = resultStrings[2];

        }

        // The code must reach position start+length-1; with rule 3,5,2 a code shorter than 7
        // characters fails.
        if (resultString.length() < Integer.parseInt(start) + Integer.parseInt(length) - 1) {
            CustomToast customToast = new CustomToast(this);
            customToast.setText("扫码失败，请重新扫码！");
            customToast.showToast(5000);
        } else {
            float w = 0f;
            String text = resultString.substring(Integer.parseInt(start) - 1, (Integer.parseInt(start) - 1) + Integer.parseInt(length));
            StringBuffer sb = new StringBuffer(text);
            // When there are fewer decimals than digits, a point is inserted; otherwise the number
            // is divided instead. For example, text "12" with 2 decimals gives 12/100, printed as
            // "0.12".
            if (Integer.parseInt(xiaoshudianweishu) < text.length()) {
                if (Integer.parseInt(xiaoshudianweishu) != 0) {
                    sb.insert(text.length() - Integer.parseInt(xiaoshudianweishu), '.');
                }
            } else {
                // Decimal counts above 3 leave w at 0.
                switch (Integer.parseInt(xiaoshudianweishu)) {
                    case 0:
                        break;
                    case 1:
                        w = Float.parseFloat(text) / 10;
                        break;
                    case 2:
                        w = Float.parseFloat(text) / 100;
                        break;
                    case 3:
                        w = Float.parseFloat(text) / 1000;
                        break;
                }
                sb = new StringBuffer(w + "");
            }

            char firstChar = sb.toString().charAt(0);
            if (sb.toString().length() > 1) {
                secondChar = sb.toString().charAt(1);
            }

            // 去掉不在小数点前的开头的 0
            if (sb.length() > 1 && '0' == firstChar && '.' != secondChar) {
                sb = new StringBuffer(sb.toString().substring(1, sb.toString().length()));
            }


            // Letters in the cut text mean the rule landed outside the numeric part, so nothing is
            // added.
            Pattern pattern = Pattern.compile("[a-zA-z]");
            Matcher matcher = pattern.matcher(sb.toString());
            if (matcher.find()) {
                Toast.makeText(this, "扫码失败，您的截取点设置有误，请重新设置！", Toast.LENGTH_SHORT).show();
            } else {
                if (!isNumeric(sb.toString())) {
                    Toast.makeText(this, "扫码失败，您的截取点设置有误，请重新设置！", Toast.LENGTH_SHORT).show();
                } else {
                    addCode(resultString, sb.toString());
                }
            }

        }

    }

    /**
     * Adds one scanned or typed item. It refuses once list reaches MAX_COUNT minus totalNum,
     * rejects a code already in saoma_list when duplicate detection is on, and speaks the weight
     * before the average check.
     */
    private void addCode(String code, String weight) {
        if (list.size() >= ShurumaActivity.MAX_COUNT - totalNum) {
            Toast.makeText(SweepCodeActivity.this, "安卓版本目前单次抄码只能录入1980件！", Toast.LENGTH_SHORT).show();
        } else {
            // The code is recorded here, before the average check. A code whose item is held back
            // by that dialog counts as a duplicate until the dialog is cancelled.
            if (chongfusaomajiance) {
                if (saoma_list.contains(code)) {
                    repetition(Gravity.CENTER, R.style.Alpah_aniamtion);
                    return;
                } else {
                    saoma_list.add(code);
                }
            }
            speak(weight);
            numberbean = new Numberbean();
            numberbean.setMunber(weight);
            numberbean.setCode(code);
            boolean istianjai = true;
            // Outliers are held back from the third item onward: a weight above 1.6 times the mean
            // or below 0.4 times the mean. For example, with 10 and 12 the mean is 11, so the
            // limits are 17.6 and 4.4, and a weight of 20 goes to the dialog instead of the list.
            if (list.size() >= 2) {
                if (!judge) {
                    if (Double.parseDouble(weight) > Arith.add(sum / list.size(), (sum / list.size()) * 0.6)) {
                        istianjai = false;
                        showYuyinDialog(Gravity.CENTER, R.style.Alpah_aniamtion, "您录入的" + weight + "这个数量," , "大于平均值");
                    } else if (Double.parseDouble(weight) < Arith.sub(sum / list.size(), (sum / list.size()) * 0.6)) {
                        istianjai = false;
                        showYuyinDialog(Gravity.CENTER, R.style.Alpah_aniamtion, "您录入的" + weight + "这个数量" , "小于平均值");
                    }
                }
                if (istianjai) {
                    list.add(0, numberbean);
                    refreshCountAndWeight();
                }
            } else {
                list.add(0, numberbean);
                refreshCountAndWeight();
            }

            // Here shuruadapter is only null if onCreate did not create it; normally the grid is
            // simply refreshed.
            if (shuruadapter == null) {
                shuruadapter = new NewShuruadapter(list, this);
                recy_view.setAdapter(shuruadapter);
                shuruadapter.setOnYCClickListener(ycClickListener);
            } else {
                shuruadapter.SetupWZ();
                shuruadapter.notifyDataSetChanged();
            }
        }
    }

    //重复弹窗
    private void repetition(int Gravity, int animation) {
        final BaseDialog dialogqueren = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_repetition)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity)
                .setAnimation(animation)
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(false)
                .builder();
        dialogqueren.show();
        TextView canel_but = dialogqueren.getView(R.id.cancel_but);
        TextView alert_tv = dialogqueren.getView(R.id.alert_tv);
        canel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogqueren.dismiss();
            }
        });
    }

    @Override
    public void onInit(int status) {
        //判断是否初始化成功
        if (status == TextToSpeech.SUCCESS){
            //设定语言为中文
            int result = textToSpeech.setLanguage(Locale.CHINA);
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                Toast.makeText(this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Cloud synthesizer created in initTTS and stopped and destroyed in onDestroy.
     */
    private SpeechSynthesizer mTts;
    // 平均数平差弹窗
    private void showYuyinDialog(int Gravity, int animation, final String weight1,String weight2 ) {
        final BaseDialog dialogqueren = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_wiehtavg)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity)
                .setAnimation(animation)
                .setWidthHeightpx(MyUtils.getScreenWidth(this) - 100, ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        dialogqueren.show();
        TextView cancel_btn = dialogqueren.getView(R.id.tv_canel_weg);
        TextView alert_content_weg = dialogqueren.getView(R.id.title_alert);
        final CheckBox check_box = dialogqueren.getView(R.id.check_box);
        // The item held by this dialog; a scan made while it is open builds a new numberbean.
        final Numberbean held = numberbean;
        alert_content_weg.setText(Html.fromHtml("<font color='#333333'>" + weight1 + "</font><font color='#ff0303'>" + weight2 + "</font>"));
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() is used so the cancel listener runs; touching
                // outside also cancels.
                dialogqueren.cancel();
            }
        });
        // A held item that is not added does not count as scanned, so its code may be scanned again.
        dialogqueren.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                saoma_list.remove(held.getCode());
            }
        });
        TextView queding_btn = dialogqueren.getView(R.id.tv_yes_weg);
        // Confirming uses dismiss(), which skips the cancel listener, so the code stays recorded
        // as scanned.
        queding_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the held item, not whatever a later scan has built since.
                list.add(0, held);
                refreshCountAndWeight();
                if (shuruadapter == null) {
                    shuruadapter = new NewShuruadapter(list, SweepCodeActivity.this);
                    recy_view.setAdapter(shuruadapter);
                    shuruadapter.setOnYCClickListener(ycClickListener);
                } else {
                    shuruadapter.SetupWZ();
                    shuruadapter.notifyDataSetChanged();
                }
                dialogqueren.dismiss();
            }
        });
        check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Checking the box turns the average check off for later items on this screen.
             judge =  check_box.isChecked();
            }
        });

    }

    // 判断输入的字符串是否是数字
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+[.]{0,1}[0-9]*[dD]{0,1}");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }



    // 弹出键盘输入
    private void showInputDialog() {
        new ScanInputDialog.Builder(this).setOnClickListener(new ScanInputDialog.OnClickListener() {

            @Override
            public void onConfirm(Dialog dialog, boolean isSure, String content,boolean boolen) {
                dialog.dismiss();
                if (isSure) {
                    addCode(content,content);
                }
            }
        }).show();
    }

    /**
     * Loaded in onCreate; chooses the cloud synthesizer over the platform engine when the network
     * is available.
     */
    private boolean isSpeakPlus;

    /**
     * Speaks only non-empty text and only while voice readout is on. The platform path flushes its
     * queue, so a new weight cuts off the one before it.
     */
    private void speak(String speakContent) {
        if (!TextUtils.isEmpty(speakContent) && isControlSpeak) {
            if (isSpeakPlus && NetUtil.checkNet(this))
                mTts.startSpeaking(speakContent, new MySynthesizerListener());
            else {
                textToSpeech.speak(speakContent, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Listener passed with each cloud request; all of its callbacks are empty.
     */
    class MySynthesizerListener implements SynthesizerListener {

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    }
}
