/*
 * Wraps the Umeng social SDK for one Activity to share content to WeChat, WeChat Moments, QQ,
 * QZone and Sina Weibo. The constructor registers the SSO handlers with the app credentials and
 * fixes the order of platforms in the share panel. share and shareApp then build one content
 * object per platform, register them all on the same controller and open the share panel. The
 * Activity must forward its onActivityResult here so the SDK can finish SSO authorization after
 * the platform app returns. Only WeChat Moments results produce a toast.
 */
package com.hf.csyxzs.provider;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppConfig;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SocialProvider {

    /**
     * QQ app id and key, given to both the QQ and the QZone SSO handlers.
     */
    public final static String  QQ_APP_ID  = "YOUR_QQ_APP_ID";

    public final static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    /**
     * WeChat credentials, used for both the chat handler and the Moments handler.
     */
    public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public final static String WEIXIN_APP_SERECT = "YOUR_WEIXIN_APP_SECRET";
    public static  String WEBSITE="http://a.app.qq.com/o/simple.jsp?pkgname=com.hzt.hzt";
    /**
     * Target URL set on the controller and on each handler at construction; share and shareApp
     * later override only the QZone handler's target.
     */
    public static  String WEBSITE_MOBILE="http://a.app.qq.com/o/simple.jsp?pkgname=com.hjtech.xym";
    /**
     * Used as Sina Weibo's target in share, whatever URL the caller passes.
     */
    public static  String APP_DOWNLOAD_URL="http://a.app.qq.com/o/simple.jsp?pkgname=com.hzt.hzt";

    private Activity act;

    private KProgressHUD loginProgress;

    private class Social {
        public static final int SOCIAL_PLATFORM_QQ = 0;
        public static final int SOCIAL_PLATFORM_WX = 1;
        public static final int SOCIAL_PLATFORM_SINA = 2;
        private int platform,personId ;
        private String nick;
        private String profileImageUrl;

        private String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getPlatform() {
            return platform;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public int getPersonId() {
            return personId;
        }

        public void setPersonId(int personId) {
            this.personId = personId;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }
    }
    public SocialProvider(Activity act) {
        this.act = act;
        // mController is an instance field, so it is null for every new object and this setup runs
        // on each construction.
        if (mController == null) {
            mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
            mController.setAppWebSite(WEBSITE_MOBILE);
            // Kept in a field, unlike the other handlers, because both share methods retarget it
            // for each share.
            qZoneSsoHandler=new QZoneSsoHandler(act,QQ_APP_ID,QQ_APP_KEY);
            qZoneSsoHandler.setTargetUrl(WEBSITE_MOBILE);
            qZoneSsoHandler.addToSocialSDK();
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(act,QQ_APP_ID,QQ_APP_KEY);
            qqSsoHandler.setTargetUrl(WEBSITE_MOBILE);
            qqSsoHandler.addToSocialSDK();
            UMWXHandler wxHandler = new UMWXHandler(act,WEIXIN_APP_ID,WEIXIN_APP_SERECT);
            wxHandler.setTargetUrl(WEBSITE_MOBILE);
            wxHandler.addToSocialSDK();

           // A second WeChat handler with setToCircle(true) makes Moments a platform separate from
           // WeChat chat.
           UMWXHandler wxCircleHandler = new UMWXHandler(act,WEIXIN_APP_ID,WEIXIN_APP_SERECT);
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
            sortPlatform();

       }
    }


    /**
     * Shares an arbitrary page, with webUrl as the target on each platform. The generic share text
     * is summary with webUrl appended directly, while the per-platform objects keep the original
     * summary: for summary "abc" and webUrl "u" the generic text is "abcu" and QQ shows "abc".
     */
    public void share(String title,String summary,String webUrl){
     String srcTxt;
     String targetUrl;
        srcTxt=summary;
        targetUrl=webUrl;
        // The QZone handler's target is updated so its SSO path points to this page rather than
        // the construction-time URL.
        qZoneSsoHandler.setTargetUrl(webUrl);
       // The launcher icon serves as the image on every platform.
       UMImage __qShareImage = new UMImage(act,  R.drawable.ic_launcher);
        summary=summary+targetUrl;
        mController.setShareMedia(__qShareImage);
        QQShareContent __qShareContent = new QQShareContent();
        __qShareContent.setShareImage(__qShareImage);
        __qShareContent.setAppWebSite(targetUrl);
        __qShareContent.setTargetUrl(targetUrl);
        __qShareContent.setTitle(title);
        __qShareContent.setShareContent(srcTxt);

        QZoneShareContent __qZoneShareContent = new QZoneShareContent();
        __qZoneShareContent.setShareImage(__qShareImage);
        __qZoneShareContent.setAppWebSite(targetUrl);
        __qZoneShareContent.setTargetUrl(targetUrl);
        __qZoneShareContent.setShareContent(srcTxt);
        __qZoneShareContent.setTitle(title);



        WeiXinShareContent weChatContent =  new WeiXinShareContent(__qShareImage);
        weChatContent.setShareContent(srcTxt);
        weChatContent.setTargetUrl(targetUrl);
        weChatContent.setTitle(title);

        CircleShareContent __cirCleShareContent = new CircleShareContent();
        __cirCleShareContent.setShareContent(srcTxt);
        __cirCleShareContent.setTitle(srcTxt);
        __cirCleShareContent.setShareImage(__qShareImage);
        __cirCleShareContent.setTargetUrl(targetUrl);
        __cirCleShareContent.setTitle(title);

        SinaShareContent sinaShareContent=new SinaShareContent();
        sinaShareContent.setAppWebSite(APP_DOWNLOAD_URL);
        sinaShareContent.setTargetUrl(APP_DOWNLOAD_URL);
        // Weibo's text carries title, summary and page URL on separate CRLF lines, while its
        // target stays APP_DOWNLOAD_URL.
        sinaShareContent.setShareContent(title+"\r\n"+srcTxt+"\r\n"+targetUrl);
        sinaShareContent.setShareImage(__qShareImage);
        sinaShareContent.setTitle(title);
        // Every content object is registered on the same controller before openShare, since the
        // panel opens with whatever the controller holds at that point.
        mController.setShareMedia(__cirCleShareContent);
        mController.setShareMedia(weChatContent);
        mController.setShareMedia(__qShareContent);
        mController.setShareMedia(__qZoneShareContent);
        // Generic text for the controller, here the summary already extended with the URL.
        mController.setShareContent(summary);
        mController.setShareMedia(sinaShareContent);
        mController.openShare(act,new SocializeListeners.SnsPostListener(){

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {
                // Only Moments results are reported to the user; results from the other platforms
                // pass silently.
                if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
                // 200 is taken as success; any other status code shows the retry message.
                if(stCode == 200){
                    Toast.makeText(act,"分享成功！",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(act, "分享失败,请重试！",Toast.LENGTH_SHORT).show();
                }
            }
            }
        });

    }
    /**
     * Shares the app itself with fixed title and summary texts, using the share URL from the app
     * config as the target on every platform.
     */
    public void shareApp(){
        String shareUrl="";
        // With no config the URL stays empty, and the content is still registered and shared
        // without a link.
        AppConfig config=DataProvider.getInstance().getConfig();
        if(config!=null){
            shareUrl=config.shareUrl;
        }
        String webUrl=shareUrl;
        qZoneSsoHandler.setTargetUrl(webUrl);
        String summary="变态版，破解版，火爆手游全都有！";
        String title="让手机游戏畅爽玩起来！";
        UMImage __qShareImage = new UMImage(act,  R.drawable.ic_launcher);
        mController.setShareMedia(__qShareImage);
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareImage(__qShareImage);
        qqShareContent.setAppWebSite(webUrl);
        qqShareContent.setTargetUrl(webUrl);
        qqShareContent.setShareContent(summary);
        qqShareContent.setTitle(title);
        QZoneShareContent __qZoneShareContent = new QZoneShareContent();
        __qZoneShareContent.setShareImage(__qShareImage);
        __qZoneShareContent.setAppWebSite(webUrl);
        __qZoneShareContent.setTargetUrl(webUrl);
        __qZoneShareContent.setTitle(title);
        __qZoneShareContent.setShareContent(summary);

        WeiXinShareContent weChatContent =  new WeiXinShareContent(__qShareImage);
        weChatContent.setShareContent(summary);
        weChatContent.setTargetUrl(webUrl);
        weChatContent.setTitle(title);

        CircleShareContent __cirCleShareContent = new CircleShareContent();
        __cirCleShareContent.setShareContent(summary);
        __cirCleShareContent.setTitle(title);
        __cirCleShareContent.setShareImage(__qShareImage);
        __cirCleShareContent.setTargetUrl(webUrl);


        SinaShareContent __sinaShareContent = new SinaShareContent();
        __sinaShareContent.setAppWebSite(webUrl);
        __sinaShareContent.setTargetUrl(webUrl);
        // Weibo text is the summary, one space, then the URL; with an empty URL it ends in a
        // space.
        __sinaShareContent.setShareContent(summary + " "+webUrl);
        __sinaShareContent.setShareImage(__qShareImage);
        __sinaShareContent.setTitle(title);


        mController.setShareMedia(__cirCleShareContent);
        mController.setShareMedia(weChatContent);
        mController.setShareMedia(qqShareContent);
        mController.setShareMedia(__qZoneShareContent);
        mController.setShareMedia(__sinaShareContent);
        mController.setShareContent(summary);
        mController.openShare(act,new SocializeListeners.SnsPostListener(){

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {
                if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
                    if(stCode == 200){
                        Toast.makeText(act,"分享成功！",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(act, "分享失败,请重试！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private UMSocialService mController;
    private UMSocialService loginController;
    private QZoneSsoHandler qZoneSsoHandler;

    /**
     * Must be called from the hosting Activity's onActivityResult; the SSO handler is chosen by
     * request code, and a code with no registered handler is passed over.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(mController!=null){

            UMSsoHandler ssoHandler=mController.getConfig().getSsoHandler(requestCode);
            if(ssoHandler!=null){
                ssoHandler.authorizeCallBack(requestCode,resultCode,data);
            }
            if(loginController!=null) {
                try {
                    // Any exception from the login controller, such as no handler for this request
                    // code, is caught here so it cannot reach the Activity.
                    loginController.getConfig().getSsoHandler(requestCode).authorizeCallBack(requestCode, resultCode, data);
                }catch (Exception e){

                }
            }
        }



    }

    private void sortPlatform(){
        // Panel order: WeChat Moments first, then WeChat, QQ, QZone, Tencent Weibo, Sina Weibo,
        // email and SMS.
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,
                SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA,SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS);
    }


}
