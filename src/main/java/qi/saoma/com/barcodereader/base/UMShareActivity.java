/*
 * Base activity for sharing. onCreate builds an IWXAPI for the app id, and shareWebUrl and
 * shareImg use it to send messages directly to WeChat. shareText instead opens the Umeng share
 * board for four platforms and reports only failures through umShareListener. Subclasses must let
 * onCreate run before calling any share method, because iwxapi is null until then.
 */
package qi.saoma.com.barcodereader.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.ProviderUtils;

public class UMShareActivity extends BaseActivity {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, MyContants.WX_APPID);
    }

    protected ShareBoardConfig setShareBoardConfig() {
        ShareBoardConfig config = new ShareBoardConfig();
        // Places the board in the center of the screen, with round item icons, a cancel button and
        // no page indicator.
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);
        config.setIndicatorVisibility(false);
        return config;
    }

    protected void shareText(Activity activity) {
        // Always shares the fixed text "hello", whatever activity is passed in.
        new ShareAction(activity).withText("hello")
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener).open(setShareBoardConfig());
    }

    /**
     * Only onError reacts, with a toast; start, result and cancel do nothing.
     */
    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyApplication.getApplication(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    protected void shareWebUrl(String url, String title, String description, boolean bool) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = description;
        // The thumbnail is the app's small logo; null options decode it at default settings.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo_small,null);
        mediaMessage.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        // true posts to the WeChat timeline; false sends to a one-to-one chat.
        req.scene = bool ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    protected void shareWebUrl2(String url, String title, String description, Activity activity, SHARE_MEDIA share_media) {
        // Always sends to a chat session, as shareWebUrl does with false.
        shareWebUrl(url, title, description, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    protected void shareImg(String path, int size) {
        WXImageObject imageObject = null;
        // The image is passed as a content URI only when WeChat's API level and Android N or newer
        // both allow it, because Android N and newer block plain file URIs across apps; otherwise
        // the bitmap itself is attached.
        if (checkVersionValid() && checkAndroidNotBelowN()) {
            String fileUri = ProviderUtils.getFileUri(this, path);
            imageObject = new WXImageObject();
            imageObject.setImagePath(fileUri);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize scales each side down. With size 4, a 4000x3000 photo decodes as
            // 1000x750, a sixteenth of the pixels; a value of 1 or less decodes at full size.
            options.inSampleSize = size;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            imageObject = new WXImageObject(bitmap);
        }
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        // Images always go to a chat session, never to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    /*判断系统版本不小于Android N*/
    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /*判断微信支持的API版本是否满足要求*/
    public boolean checkVersionValid() {
        // A WeChat reporting a lower supported API level gives false, which sends shareImg down
        // the bitmap path.
        return iwxapi.getWXAppSupportAPI() >= 0x27000D00;
    }

}
