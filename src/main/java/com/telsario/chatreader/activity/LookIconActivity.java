/*
 * Shows a single image full screen from the "url" extra, using the default head drawable when that
 * extra is empty. Tapping the image closes the screen.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telsario.chatreader.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LookIconActivity extends BaseActivity implements View.OnClickListener {

    private ImageView icon;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look,false);
        
        initView();
    }

    private void initView() {
        icon = (ImageView) findViewById(R.id.icon);
        url = getIntent().getStringExtra("url");
        // The loader is initialized with default settings before any displayImage call on it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    	// Only an empty string selects the default drawable. A missing extra gives null, which is
    	// not equal to "", so null is passed to displayImage.
    	if ("".equals(url)) {
    		icon.setImageResource(R.drawable.head_defualt);
		}else {
			ImageLoader.getInstance().displayImage(url,icon);
		}
        icon.setOnClickListener(this);
        
    }
	public static void LauncherActivity(Context ctx,String url){
		Intent intent = new Intent(ctx,LookIconActivity.class);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon:
                finish();
                break;
        }
    }
}
