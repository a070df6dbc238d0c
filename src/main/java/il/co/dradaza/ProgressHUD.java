/*
 * Shows a small undimmed dialog with a percentage text in a Cordova app, and lets JavaScript show
 * it, hide it or set its value. The show action creates the dialog, sets it to 0%, then starts a
 * worker thread that counts the percentage up on its own. The hide action dismisses the dialog and
 * clears the shared field, which also ends the worker. All dialog work is posted to the UI thread,
 * so calls take effect in the order they were posted.
 */
package il.co.dradaza;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ProgressHUD extends CordovaPlugin {

	private static final String LOG_TAG = "ProgressHUD";
	private int _progress;
	public int confirmResult = -1;	
	/**
	 * Written on the UI thread and read by the worker thread; volatile so the worker sees hide
	 * setting it to null.
	 */
	protected volatile ProgressActivity progressFizDialog = null;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (cordova.getActivity().isFinishing())
		{
			// A finishing activity cannot host a dialog, so the call is reported as handled
			// without sending any result to the callback.
			return true;
		}
		if(action.equals("show")){			
			progressStart("","");
			progressValue(0);
			// The first argument is the total run time in seconds: 5 gives a 50 ms step, so the
			// 100 steps reach 100% after about 5 s.
			startProcess(args.getInt(0));
		} else if(action.equals("hide")){
			progressStop();
		} else if(action.equals("setValue")){
			progressValue(args.getInt(0));
		} else {
			// Unknown actions return false, which Cordova reports back to JavaScript as an invalid
			// action.
			return false;
		}
		callbackContext.success();
		return true;
	}
	
	private void startProcess(final int seconds){
	
		_progress = 0;	

		// Advances the progress by one percent every seconds*10 ms until 100% or the dialog is gone
		Thread pg = new Thread(){
			public void run(){
				while (true) {
					try {
						Thread.sleep(seconds*10);
					} catch (Exception ignored) {}

					if ((_progress < 100) && (progressFizDialog != null)) {
						_progress++;
						progressValue(_progress);
					}
					else
					{
						break;
					}
				}
			}
		};
		// after the dialog exists
		cordova.getActivity().runOnUiThread(pg::start);
	}	
		
	public synchronized void progressStart(final String title, final String message) {
   		cordova.getActivity().runOnUiThread (new Runnable () {
    		public void run () {
				// Dismisses an earlier dialog so repeated show calls leave only one on screen.
				if (progressFizDialog != null) progressFizDialog.dismiss();
				progressFizDialog = createFizProgress (cordova);
				progressFizDialog.show();				
				progressFizDialog.getWindow().setBackgroundDrawable(null);
				progressFizDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
   			}
    		}); // cordova.getActivity
	} // progressStart


	 public synchronized void progressValue(final int value) {
   		cordova.getActivity().runOnUiThread (new Runnable () {
    			public void run () {
			    if (progressFizDialog != null) {

				// txt is built in onCreate, which show() runs, so it exists by the time this
				// posted update runs.
				progressFizDialog.setProgress(value);
				
			    } // if
    			}
    		}); // cordova.getActivity
	} // progressValue

	public synchronized void progressStop() {
   		cordova.getActivity().runOnUiThread (new Runnable () {
    			public void run () {
			if (progressFizDialog != null) {
				progressFizDialog.dismiss();
				progressFizDialog=null;
			} // if
    			}
    		}); // cordova.getActivity
	} // progressStop

	private ProgressActivity createFizProgress (CordovaInterface cordova1) {
		return new ProgressActivity(cordova1.getActivity());
	}
	
	public class ProgressActivity extends Dialog
	{
		private Activity parent;
		private TextView txt;

		public ProgressActivity(Activity context) {
		super(context);
		parent = context;
		}

		/** При создании окна */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    
		LinearLayout lay = new LinearLayout(parent, null);
    
		txt = new TextView(getContext());
		txt.setTextSize(32);
		setContentView(txt);
		}
		
		public void setProgress(int value){
			txt.setText(" "+value+"% ");
		}

	} // ProgressActivity

} //ProgressHUD
