/*
 * Shows or hides a panel from a checkable button, inflating it from a ViewStub on the first check.
 * Subclasses find their widgets in onInflated. They read the target index through getPosition from
 * a weakly held provider.
 */
package app.text.panel;

import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.IntProvider;

import java.lang.ref.WeakReference;

public abstract class ViewStubToggleListener implements CompoundButton.OnCheckedChangeListener {

   public ViewStub stub ;
   public View view ;
   public WeakReference<IntProvider> callbackRef ;

   public ViewStubToggleListener(View view, IntProvider callback) {
      // A plain view counts as already inflated, so onInflated runs inside this constructor,
      // before any subclass field initializers or constructor body.
      if (view instanceof ViewStub) {
         stub = (ViewStub) view ;
      } else {
         this.view = view ;
         onInflated(this.view);
      }
      callbackRef = new WeakReference<>(callback) ;
   }

   public int getPosition() {
      // Returns -1 when no provider was given or it has been collected.
      IntProvider callback = null == callbackRef ? null : callbackRef.get() ;
      if (null == callback) {
         return -1 ;
      }
      return callback.getValue() ;
   }


   @Override
   @SensorsDataInstrumented
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
         // The stub is inflated on first use.
         if (null != stub && stub.getParent() != null) {
            view = stub.inflate() ;
            onInflated(view);
         }
         if (null != view) {
            view.setVisibility(View.VISIBLE);
         }
      } else {
         if (null != view) {
            view.setVisibility(View.GONE);
         }
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
   }

   public abstract void onInflated(View inflatedView) ;
}
