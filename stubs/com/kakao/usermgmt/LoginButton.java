// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): a click opens the session.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.kakao.auth.Session;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the session directly, with no KakaoTalk or account sign-in screen, unlike
                // Kakao's button.
                Session.getCurrentSession().open();
            }
        });
    }
}
