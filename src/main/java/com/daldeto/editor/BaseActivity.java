/*
 * Gives each subclass screen a shared header: onCreate sets the layout id that the subclass
 * returns from getContentViewId, then binds the back image and title text from that layout and
 * makes the back image call onBackPressed.
 */
package com.daldeto.editor;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.artist.R;

public abstract class BaseActivity extends FragmentActivity {

    public ImageView tv_goback;
    public TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getContentViewId();
        // A subclass that returns 0 gets no layout, and tv_goback and tv_title stay null.
        if (id != 0) {
            setContentView(id);
            tv_goback = (ImageView) findViewById(R.id.tv_goback);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_goback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

     /**
     * 内容
     */
    protected @LayoutRes abstract int getContentViewId();

}
