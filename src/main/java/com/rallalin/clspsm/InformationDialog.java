/*
 * An untitled dialog that shows an info line and a message from the information_dialog layout. The
 * constructor takes info before message, and construct requests the no-title feature before
 * setting the content view.
 */
package com.rallalin.clspsm;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class InformationDialog extends Dialog {

    public InformationDialog(Context context, String infos, String messages) {
        super(context);
        construct(context, infos, messages);
    }

    private void construct(Context context, String infos, String messages) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_dialog);

        TextView vMessage = findViewById(R.id.message);
        TextView vInfo = findViewById(R.id.info);

        vMessage.setText(messages);
        vInfo.setText(infos);
    }
}
