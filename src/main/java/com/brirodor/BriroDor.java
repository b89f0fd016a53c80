/*
 * Acts as one shared entry point. The static instance holds the current Config, the
 * FragmentManager and Context from init, and an optional token listener. init must run before any
 * show method: each one checks isInit, throws InitSDKExeption otherwise, then builds a new
 * fragment, passes it the caller's values and shows it through the stored manager. The constructor
 * starts with a LiveConfig, and setLiveConFig and setSanboxConFig swap environments. init replaces
 * the config with a SettingsConfig, so an environment chosen before init does not survive it.
 */
package com.brirodor;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.brirodor.configs.Config;
import com.brirodor.configs.LiveConfig;
import com.brirodor.configs.SandboxConfig;
import com.brirodor.configs.SettingsConfig;
import com.brirodor.frgmnt.FrgmtChat;
import com.brirodor.frgmnt.FrgmtDial;
import com.brirodor.frgmnt.FrgmtSelection;
import com.brirodor.frgmnt.FrgmtVideoCall;

public class BriroDor {
    /**
     * Created eagerly when the class loads; the constructor is private, so every caller shares
     * this object.
     */
    public static BriroDor instance = new BriroDor();
    private boolean isInit = false;
    private FragmentManager manager;
    private final static String NOT_INIT_SDK = "SDK IS NOT INIT";
    private Context context;
    private  TokenIvalidListener tokenIvalidListener;
    private Config config ;


    private BriroDor() {
        config = new LiveConfig();
    }

    public void setLiveConFig() {
        config = new LiveConfig();
    }


    public void setSanboxConFig() {
        config = new SandboxConfig();
    }


    //Phương thức khởi tạo sự kiện với tham số là Fragement_manager
    public void init(FragmentManager manager,Context context) {
        this.manager = manager;
        this.context = context;
        // The call centre is the one the app's settings name.
        config = new SettingsConfig(context);
        // Set last and never cleared. Calling init again replaces the stored manager and context
        // and builds a new SettingsConfig.
        isInit = true;
    }

    public void setTokenIvalidListener(TokenIvalidListener tokenIvalidListener) {
        this.tokenIvalidListener = tokenIvalidListener;
    }

    /**
     * Does nothing when no listener is set; only the most recently set listener is called.
     */
    public void triggerTokenInvalid() {
        if(tokenIvalidListener != null){
            tokenIvalidListener.tokenIvalid();
        }
    }

    public void setDefaultDomain(String sipProxy) {
        // Writes into whichever Config object is current, so a later setLiveConFig,
        // setSanboxConFig or init builds a new object and this value is lost.
        this.config.sipProxy = sipProxy;
    }

    public Config getConfig() {
        return config;
    }

    public void showChatView(String phoneNumber) throws InitSDKExeption {
        // Every show method opens with this guard, and each call builds a new fragment rather than
        // reusing one.
        if(!isInit){
            throw new InitSDKExeption(NOT_INIT_SDK);
        }
        FrgmtChat frgmtChat = new FrgmtChat();
        frgmtChat.setUserName(phoneNumber);
        frgmtChat.show(manager,null);
    }
    /**
     * The call, video call and selection methods give their fragments the same three values: the
     * phone number as API user name, the account id, and key as API token.
     */
    public  void showCallFragment(String _phoneNum,String apiAccountId,String key) throws InitSDKExeption {
        if(!isInit){
            throw new InitSDKExeption(NOT_INIT_SDK);
        }
        FrgmtDial frgmtDial = new FrgmtDial();
        frgmtDial.setApiUserName(_phoneNum);
        frgmtDial.setApiAccountId(apiAccountId);
        frgmtDial.setApiToken(key);
        frgmtDial.show(manager,null);
    }

    public  void showVideoCallFragment(String _phoneNum,String apiAccountId,String key) throws InitSDKExeption {
        if(!isInit){
            throw new InitSDKExeption(NOT_INIT_SDK);
        }
        FrgmtVideoCall frgmtVideoCall = new FrgmtVideoCall();
        frgmtVideoCall.setApiUserName(_phoneNum);
        frgmtVideoCall.setApiAccountId(apiAccountId);
        frgmtVideoCall.setApiToken(key);
        frgmtVideoCall.show(manager,null);
    }

    public  void showSelectionFragment(String _phoneNum,String apiAccountId,String key) throws InitSDKExeption {
        if(!isInit){
            throw new InitSDKExeption(NOT_INIT_SDK);
        }
        FrgmtSelection frgmtSelection = new FrgmtSelection();
        frgmtSelection.setApiUserName(_phoneNum);
        frgmtSelection.setApiAccountId(apiAccountId);
        frgmtSelection.setApiToken(key);
        frgmtSelection.show(manager,null);
    }

    public  interface TokenIvalidListener {
        void tokenIvalid();
    }

}
