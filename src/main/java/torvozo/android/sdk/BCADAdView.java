/*
 * Shows an ad inside a RelativeLayout by wrapping a BCADAdViewWebView, with settings taken from
 * XML attributes or a constructor. The constructors set the ad type and size, create the web view
 * and place it top-centre. Each loadRequest copies the view's public settings into the web view
 * and asks it to load. addCreditLabelAnimation briefly shows a fading credit text over the web
 * view's bottom-right corner.
 */
package torvozo.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BCADAdView extends RelativeLayout{
	private BCADAdViewWebView adWebView;
	private Context _ctx;
	/**
	 * These public settings reach the web view only when loadRequest copies them, so changes made
	 * after a load apply from the next request.
	 */
	public String partnerID="";
	public boolean autoLoadRequest=true;
	public String customAdSize="320x50";
	public boolean enableDensitySize=true;
	private String applicationID="";
	private String TAG = "BCADAdView";
	private String CREDIT = "Ads by TorvoZo";
	public BCADAdView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		//When the view becomes visible and autoLoadRequest is set to true, an ad request is loaded
		if(visibility == View.VISIBLE && autoLoadRequest){
			this.loadRequest(null);
		}
	}
	public BCADAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		BCADAdType adType=BCADAdType.BCAD_TYPE_IMAGE;
		BCADAdSize adSize=BCADAdSize.BCAD_SIZE_320x50;
		// Each attribute is read in its own try block. With null attrs, from the one-argument
		// constructor, every read throws and is swallowed, so all defaults stay.
		try{
			if(attrs.getAttributeValue(null,"bc_partnerID")!=null){
				this.partnerID=attrs.getAttributeValue(null,"bc_partnerID");
			}
		}catch(Exception e){}
		try{
			if(attrs.getAttributeValue(null,"bc_applicationID")!=null){
				this.applicationID=attrs.getAttributeValue(null,"bc_applicationID");
			}
		}catch(Exception e){}
		try{
			// If the attribute is absent, equals is called on null and throws, so the type stays
			// image.
			if(attrs.getAttributeValue(null,"bc_adType").equals("BCAD_TYPE_TEXT")){
				adType=BCADAdType.BCAD_TYPE_TEXT;
			}
		}catch(Exception e){}
		try{
			// customAdSize is read only when the size is set to custom; otherwise the field keeps
			// "320x50".
			if(attrs.getAttributeValue(null,"bc_adSize").equals("BCAD_SIZE_CUSTOM")){
				adSize=BCADAdSize.BCAD_SIZE_CUSTOM;
				if(attrs.getAttributeValue(null,"bc_customAdSize")!=null){
					this.customAdSize=attrs.getAttributeValue(null,"bc_customAdSize");
				}
			}
		}catch(Exception e){}
		try{
			// parseBoolean is true only for "true" in any case. If attrs is non-null but this
			// attribute is missing, parseBoolean(null) is false, so auto loading is turned off.
			if(!Boolean.parseBoolean(attrs.getAttributeValue(null,"bc_autoLoadRequest"))){
				this.autoLoadRequest=false;
			};
		}catch(Exception e){}
		try{
			if(!Boolean.parseBoolean(attrs.getAttributeValue(null,"bc_enableDensitySize"))){
				this.enableDensitySize=false;
			};
		}catch(Exception e){}
		_ctx=context;
		// The web view is built after all attributes are parsed because its type and size are
		// fixed here.
		adWebView=new BCADAdViewWebView(context,adType,adSize);
		adWebView.setApplicationID(this.applicationID);
		initAdViewLayout();
	}
	public BCADAdView(Context context,BCADAdType adType, BCADAdSize adSize) {
		super(context);
		_ctx=context;
		// Here every public setting and the application ID keep their field defaults.
		adWebView=new BCADAdViewWebView(context,adType,adSize);
		initAdViewLayout();
	}
	public BCADAdView(Context context) {
		this(context, (AttributeSet)null);
	}
	/**
	 * req may be null, as when the visibility callback calls this.
	 */
	public void loadRequest(BCADRequest req){
		adWebView.partnerID=this.partnerID;
		adWebView.customAdSize=this.customAdSize;
		adWebView.autoLoadRequest=this.autoLoadRequest;
		adWebView.enableDensitySize=this.enableDensitySize;
		adWebView.parentView=this;
		adWebView.loadRequest(req);
	}
	public void setListener(BCADAdViewListener listener){
		adWebView.setListener(listener);
	}
	public void setApplicationID(String applicationID){
		this.applicationID=applicationID;
		adWebView.setApplicationID(this.applicationID);
	}
	private void initAdViewLayout(){
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,1);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
		// Id 1 is the anchor that the credit label's ALIGN_BOTTOM and ALIGN_RIGHT rules refer to,
		// so the two values must match.
		adWebView.setId(1);
		adWebView.setLayoutParams(layoutParams);
		this.addView(adWebView);
	}
	public void addCreditLabelAnimation(){
		//Create new Relative Layout Params
		RelativeLayout.LayoutParams creditLabelParams= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, //Width 
				RelativeLayout.LayoutParams.WRAP_CONTENT); //Height
		creditLabelParams.addRule(RelativeLayout.ALIGN_BOTTOM,1); //Align Bottom to the ad web view
		creditLabelParams.addRule(RelativeLayout.ALIGN_RIGHT,1); //Align Right to the ad web view
		final TextView creditLabel=new TextView(_ctx);  //Create new Textview
		creditLabel.setText(CREDIT); // Set TextView content text
		// The size is in raw pixels, so the text is not scaled by screen density.
		creditLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14); // Set Text Size
		creditLabel.setTextColor(Color.parseColor("#CCCCCC")); //Set TextColor
		creditLabel.setLayoutParams(creditLabelParams); //Set TextView params with the RelativeLayout.Layout Params above
		final Runnable runnable = new Runnable() { //Create new Runnable
		    public void run() { //Runnable function run
		    	AlphaAnimation anim= new AlphaAnimation(1.0f, 0.0f); //Create new AlphaAnimation
		    	// Timeline: the label is added 1000 ms after the call, stays opaque for 2000 ms,
		    	// then fades over 1000 ms. It is therefore removed about 4000 ms after the call.
		    	anim.setStartOffset(2000); //set Animation offset (time before animation starts)
		    	anim.setDuration(1000); //set Animation Duration 
		    	anim.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						creditLabel.setVisibility(View.GONE); //set creditLabel to GONE state once animation end
						removeCreditLabel(creditLabel); //remove credit label
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}
		    	});
		    	addCreditLabel(creditLabel); //Add Credit Label
		    	creditLabel.startAnimation(anim);
		    }
		};
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, such as the UI thread.
		Handler handler = new Handler(); //Init Handler
		handler.postDelayed(runnable, 1000);
	}
	/**
	 * These helpers add and remove the label. They run from the delayed runnable and from the
	 * animation's end callback.
	 */
	private void addCreditLabel(TextView tv){
		this.addView(tv); //add CreditLabel View
	}
	private void removeCreditLabel(TextView tv){
		this.removeView(tv); //remove CreditLabel View
	}
}
