/*
 * Receives WeChat SDK callbacks. On creation it builds the API with the configured app id and
 * passes it the launching intent. Each response is then forwarded to the login and share handlers
 * before the activity closes itself.
 */
package Fast.Activity;

import Fast.Config.AppConfig;
import Fast.D3.OAuth.WeiXin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class Interface_WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    private static final String TAG = "WeiXin";

    private IWXAPI api;
    
    private Context context;



    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        context = this;
        
        api = WXAPIFactory.createWXAPI(this, AppConfig.get(this).WeiXin.getApp_ID(), false);
        // handleIntent calls back into onReq or onResp on this object when the intent carries an
        // SDK message.
        api.handleIntent(getIntent(), this);
        
        super.onCreate(savedInstanceState);
    }

    /**
     * Incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq req) 
    {
    }

    @Override
    public void onResp(BaseResp resp) 
    {
    	Log.d(TAG, "WXEntryActivity, errCode = " + resp.errCode + ",type = " + resp.getType());

    	
    	WeiXin.getInstance(context).onResp(resp);
    	// Both the OAuth and the Share WeiXin instances receive every response, whatever its type.
    	Fast.D3.Share.WeiXin.getInstance(context).onResp(resp);
	
    	finish();
    }
}
