/*
 * Binds SendMessageActivity's toolbar, send button, recipient title and message field to their
 * layout views, and routes send-button clicks to validateandSend. Each view is looked up as
 * required and cast to its field's type. unbind nulls the four fields but leaves the click
 * listener on the button view.
 */
package com.brivebex;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SendMessageActivity$$ViewBinder<T extends SendMessageActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        // The lookup text names both the field and the click method, because this one view serves
        // both.
        view = finder.findRequiredView(source, R.id.sendMessageButton, "field 'mSendMessageButton' and method 'validateandSend'");
        target.mSendMessageButton = finder.castView(view, R.id.sendMessageButton, "field 'mSendMessageButton'");
        // The debouncing listener drops repeated clicks that arrive in quick succession, which
        // limits duplicate sends.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clicked
            ) {
                target.validateandSend();
            }
        });
        view = finder.findRequiredView(source, R.id.sendMessageTo, "field 'mSendMessageToTitle'");
        target.mSendMessageToTitle = finder.castView(view, R.id.sendMessageTo, "field 'mSendMessageToTitle'");
        view = finder.findRequiredView(source, R.id.newMessageField, "field 'newMessageField'");
        target.newMessageField = finder.castView(view, R.id.newMessageField, "field 'newMessageField'");
    }

    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.mSendMessageButton = null;
        target.mSendMessageToTitle = null;
        target.newMessageField = null;
    }
}
