/*
 * Lets the user enter a display name. The field is filled from the "USERNAME" argument with the
 * whole text selected. On submit the input is trimmed: an empty result shows a toast, a result
 * equal to the initial name calls onCancel, and any other name goes to onApplyUsername. The host
 * activity must implement EditUsernameListener.
 */
package com.synevik.library.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synevik.library.R;

public class EditUsernameFragment extends SyneVikBaseFragment {
    private EditText usernameField;
    /**
     * May be null when the argument is absent. In that case any non-empty name counts as a change.
     */
    private String initialUsername;

    public static EditUsernameFragment newInstance(Bundle bundle) {
        EditUsernameFragment fragment = new EditUsernameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For example, an initial "Ann" and a typed " Ann " trim to "Ann", which is equal, so onCancel
     * is called and nothing is saved.
     */
    private void submitUsername(String username) {
        EditUsernameListener listener = (EditUsernameListener) getActivity();

        String trimmedUsername = username != null ? username.trim() : null;
        if (TextUtils.isEmpty(trimmedUsername)) {
            Toast.makeText(getActivity(), R.string.synevik_empty_user_name, Toast.LENGTH_SHORT).show();
        } else if (initialUsername != null && initialUsername.equals(trimmedUsername)) {
            listener.onCancel();
        } else {
            listener.onApplyUsername(trimmedUsername);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments; the editor activity passes its intent extras, which may lack this
        // key.
        initialUsername = getArguments().getString("USERNAME");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.synevik_edit_username_fragment, container, false);

        usernameField = (EditText) view.findViewById(R.id.username_field);

        usernameField.setTextColor(resolveColor(R.attr.synevik_send_message_edittext_text_color));
        usernameField.setHintTextColor(resolveColor(R.attr.synevik_send_message_edittext_hint_color));
        // Tints the field's underline background with the theme colour.
        usernameField.getBackground().setColorFilter(resolveColor(R.attr.synevik_edit_username_edittext_line_color), PorterDuff.Mode.SRC_ATOP);
        view.findViewById(R.id.apply_btn_container).setBackgroundColor(resolveColor(R.attr.synevik_edit_username_apply_area_bg_color));

        Button submitButton = (Button) view.findViewById(R.id.apply_btn);
        submitButton.setBackgroundResource(resolveResourceId(R.attr.synevik_apply_button_selector));

        usernameField.setText(initialUsername);
        if (!TextUtils.isEmpty(initialUsername)) {
            // Selecting the whole name lets the first keystroke replace it.
            usernameField.setSelection(0, initialUsername.length());
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUsername(usernameField.getText().toString());
            }
        });
        return view;
    }

    public interface EditUsernameListener {
        void onApplyUsername(String username);

        void onCancel();
    }
}
