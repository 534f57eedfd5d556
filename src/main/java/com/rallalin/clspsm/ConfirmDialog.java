/*
 * A two-button confirmation dialog that reports the user's choice to a ConfirmHandler. The first
 * constructor passes a request id to the one-argument callbacks and keeps the layout's button
 * labels. The second sets custom labels and calls the no-argument callbacks. In both, each button
 * dismisses the dialog before calling the handler.
 */
package com.rallalin.clspsm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {


    /**
     * reqId and handler are final so the anonymous listeners can capture them; OK and Cancel
     * report the same id.
     */
    public ConfirmDialog(Context context,String messages, String infos, final String reqId, final ConfirmHandler handler) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);

        TextView vMessage = findViewById(R.id.message);
        TextView vInfo = findViewById(R.id.info);
        Button vYes = findViewById(R.id.oke);

        vMessage.setText(messages);
        vInfo.setText(infos);

        vYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes this dialog before the handler runs, even if the handler
                // opens another dialog or screen.
                dismiss();
                handler.onClickOk(reqId);
            }
        });

        Button vNo = findViewById(R.id.cancel);
        vNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                handler.onClickCancel(reqId);
            }
        });
    }

    /**
     * Button texts come from oks and cancels, and the handler receives no request id.
     */
    public ConfirmDialog(Context context,String messages, String infos, String oks, String cancels, String senders, final ConfirmHandler handler) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);

        TextView vMessage = findViewById(R.id.message);
        TextView vInfo = findViewById(R.id.info);
        Button vOke = findViewById(R.id.oke);

        vMessage.setText(messages);
        vInfo.setText(infos);
        vOke.setText(oks);

        vOke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                handler.onClickOk();
            }
        });

        Button vCancel = findViewById(R.id.cancel);
        vCancel.setText(cancels);
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                handler.onClickCancel();
            }
        });
    }

}
