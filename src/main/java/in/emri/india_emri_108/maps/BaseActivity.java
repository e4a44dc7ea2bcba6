/*
 * Base activity that owns a single progress dialog shown while background work runs.
 * startProgressDialog creates the dialog lazily, shows it, swaps in a custom layout labelled
 * "Sending..." and makes it non-cancellable. stopProgressDialog dismisses it and drops the
 * reference, so the next start builds a fresh dialog.
 */
package in.emri.india_emri_108.maps;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import in.emri.india_emri_108.R;

public class BaseActivity extends FragmentActivity
{
	private ProgressDialog dialog_;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void startProgressDialog()
    {
    	Log.e("Entered","start progress dialog");
  	  if(dialog_ == null){
  		  dialog_ = new ProgressDialog(this); 
  	  }
  	  dialog_.show();

  	   // This is set after show() because ProgressDialog installs its own layout when it is first
  	   // shown, which would replace a layout set earlier and leave the label lookup below finding
  	   // nothing.
  	   dialog_.setContentView(R.layout.progress_bar);

  	   ((TextView) dialog_.findViewById(R.id.splash_screen_text)).setText("Sending...");
  	   dialog_.setCancelable(false);
  	   dialog_.setCanceledOnTouchOutside(false);

   }
    
    public void stopProgressDialog()
    {
    	Log.e("Entered","stop progress dialog");
  	  if(dialog_ != null){
  	   if (dialog_.isShowing()){
  	    dialog_.dismiss();
  	   }
  	   dialog_ = null;
  	  }
  	 }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


	}
