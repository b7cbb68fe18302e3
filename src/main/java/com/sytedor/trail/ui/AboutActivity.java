package com.sytedor.trail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytedor.fridaybase.ui.BaseActivity;
import com.sytedor.fridaybase.ui.WebviewActivity;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.trail.R;
import com.sytedor.trail.utils.LoadFonts;

/**
 * Static about screen. Each row opens a web page or an email chooser.
 */
public class AboutActivity extends BaseActivity
{
  Context mContext;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mContext = this;
    System.runFinalization();
    System.gc();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_about);
    initValues();
    // The FAQ row is hidden after its listener is attached, so the listener is set but cannot be
    // tapped.
    setListeners();
    // FAQ entry is hidden
    findViewById(R.id.rel_about_faq).setVisibility(View.GONE);
  }

  /**
   * Assumes each about row is a RelativeLayout whose child 0 is the title text. For the changelog
   * row, child 1 is the version text.
   */
  private void initValues(){
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_changelog)).getChildAt(0)).setText(R.string.changelog);
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_changelog)).getChildAt(1)).setText(getString(R.string.version) + " " + AppUtils.getVersion(mContext));

    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_faq)).getChildAt(0)).setText(R.string.faqs);

    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_twitter)).getChildAt(0)).setText(R.string.twitter_handle_trailapp);
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_facebook)).getChildAt(0)).setText(R.string.facebook);
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_forum)).getChildAt(0)).setText(R.string.forum);
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_mail)).getChildAt(0)).setText(R.string.sfc_mail);

    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_privacy_policy)).getChildAt(0)).setText(R.string.privacy_policy);
    ((TextView)findViewById(R.id.txt_headbar_navigation_back_title)).setText(R.string.about);
    // Fonts are applied only if LoadFonts has been set up. Otherwise the layout's default
    // typefaces stay.
    if(LoadFonts.getInstance()!=null){
      setTypeface();
    }
  }

  /**
   * Uses the same child-index layout assumption as initValues.
   */
  private void setTypeface(){
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_changelog)).getChildAt(0)).setTypeface(LoadFonts.getInstance().getLight());
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_changelog)).getChildAt(1)).setTypeface(LoadFonts.getInstance().getMedium());

    ((TextView)findViewById(R.id.txt_about_help_title)).setTypeface(LoadFonts.getInstance().getRegular());
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_faq)).getChildAt(0)).setTypeface(LoadFonts.getInstance().getLight());
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_twitter)).getChildAt(0)).setTypeface(LoadFonts.getInstance().getLight());
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_facebook)).getChildAt(0)).setTypeface(LoadFonts.getInstance().getLight());
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_forum)).getChildAt(0)).setTypeface(LoadFonts.getInstance().getLight());
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_mail)).getChildAt(0)).setTypeface(LoadFonts.getInstance().getLight());

    ((TextView)findViewById(R.id.txt_about_legal_title)).setTypeface(LoadFonts.getInstance().getRegular());
    ((TextView)((RelativeLayout)findViewById(R.id.rel_about_privacy_policy)).getChildAt(0)).setTypeface(LoadFonts.getInstance().getLight());

    ((TextView)findViewById(R.id.txt_headbar_navigation_back_title)).setTypeface(LoadFonts.getInstance().getMedium());

  }

  private void setListeners(){
    findViewById(R.id.img_headbar_navigation_back).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AboutActivity.this.finish();
      }
    });
    findViewById(R.id.rel_about_faq).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Only the FAQ page passes the help flag to WebviewActivity.
        Intent helpIntent = new Intent(mContext, WebviewActivity.class);
        // If a WebviewActivity is already in the task, the activities above it are closed and that
        // instance is reused.
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        helpIntent.putExtra("url", "http://www.sample-site.example/faq.php");
        helpIntent.putExtra("title", getString(R.string.frequently_asked_questions));
        helpIntent.putExtra("help",true);
        startActivity(helpIntent);
      }
    });
    findViewById(R.id.rel_about_twitter).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", "https://twitter.com/#!/sampleapp");
        intent.putExtra("title", getString(R.string.twitter)+" : @sampleapp");
        startActivity(intent);
      }
    });
    findViewById(R.id.rel_about_facebook).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", "https://www.facebook.com/SampleApp");
        intent.putExtra("title", getString(R.string.facebook)+" : Sampleapp");
        startActivity(intent);
      }
    });
    findViewById(R.id.rel_about_forum).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", "http://forum.other-site.example/");
        intent.putExtra("title", getString(R.string.forum));
        startActivity(intent);
      }
    });
    findViewById(R.id.rel_about_mail).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The body carries the device model and SDK level, and the subject carries the app
        // version, to identify the sender's setup.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail-site.example" });
        email.putExtra(android.content.Intent.EXTRA_TEXT, "model : " + Build.MODEL + " OS version : " + Build.VERSION.SDK_INT);

        email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.trail_feedback) + " (" + AppUtils.getVersion(mContext) + ")");
        // Shows a chooser so the user can pick which mail app sends it.
        startActivity(Intent.createChooser(email, "Email:"));
      }
    });
    findViewById(R.id.rel_about_privacy_policy).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", "http://sample-site.example/trails/privacy.html");
        intent.putExtra("title", getString(R.string.privacy_policy));
        startActivity(intent);
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Consumes search, media-close and any long-press key so the base activity never sees them.
    // Other keys pass through.
    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE || (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
    {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
