/*
 * Base activity that reports each resume and pause to the analytics agent and shows a reusable,
 * non-cancelable dialog with a retry button. Subclasses call openNetworkDialog with their retry
 * handler and dismissNetworkDialog to hide it.
 */
package com.lannolia.tv.gamebox.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lannolia.tv.gamebox.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity  extends Activity{

	public static final String TAG = BaseActivity.class.getSimpleName();

    protected Activity mContext;

    protected Dialog networkDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
        mContext = this;
	}

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume( mContext );
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause( mContext );
    }

	protected void openNetworkDialog(View.OnClickListener listener){
		// Only the first call builds the dialog, so a listener passed on later calls is ignored
		// and the first one stays attached.
		if (networkDialog == null) {

			networkDialog = new Dialog( this, R.style.network_dialog );
			Window networdDialogWindow;
			networkDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			networkDialog.setContentView( R.layout.network_dialog );
			Button tryAgainBtn = (Button) networkDialog
					.findViewById( R.id.btn_tryagain );
			tryAgainBtn
					.setOnClickListener( listener );
			networdDialogWindow = networkDialog.getWindow();
			networdDialogWindow.setGravity( Gravity.CENTER );

			// 消除边框
			networdDialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
			// Neither the back key nor outside taps can close it, so it stays up until code
			// dismisses it.
			networkDialog.setCancelable( false );
			networkDialog.setCanceledOnTouchOutside( false );
		}
		networkDialog.show();
	}

	protected void dismissNetworkDialog() {
		// Does nothing if the dialog was never opened.
		if (null != networkDialog ) {
			networkDialog.dismiss();
		}
	}

}
