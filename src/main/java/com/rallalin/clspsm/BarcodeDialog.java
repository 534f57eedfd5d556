/*
 * Shows a CODABAR barcode for either a member card number or a voucher code in an untitled dialog.
 * Each constructor delegates to a matching construct overload. Each overload calls
 * requestWindowFeature before setContentView, because Android rejects feature requests once
 * content is set. The encoded 800 by 200 matrix becomes a bitmap in the image view, and the text
 * below shows the number. On a WriterException the stack trace is printed and the dialog still
 * shows, without its barcode.
 */
package com.rallalin.clspsm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.rallalin.clspsm.model.MemberCard;

public class BarcodeDialog extends Dialog {
    private ImageView vBarcode;

    public BarcodeDialog(Context context, MemberCard memberCard) {
        super(context);
        construct(context, memberCard);
    }

    public BarcodeDialog(Context context, String voucherCode) {
        super(context);
        construct(context, voucherCode);
    }

    private void construct(Context context, MemberCard memberCard) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.barcode_dialog);

        vBarcode = findViewById(R.id.barcode);
        TextView vNomor = findViewById(R.id.nomor);

        // Uniform auto-size scales the number's text to the view's bounds, so the longer grouped
        // form still fits.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(vNomor, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // 800 and 200 are the requested pixel width and height of the matrix, and the bitmap
            // is built from that matrix.
            BitMatrix bitMatrix = multiFormatWriter.encode(memberCard.getCardNo(), BarcodeFormat.CODABAR,800, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            vBarcode.setImageBitmap(bitmap);

            // Long card numbers are shown in groups of four digits
            if (memberCard.getCardNo().length() > 12) {
                // Example: "1234567890123456" becomes "1234 - 5678 - 9012 - 3456", and a 13-digit
                // number ends with a one-digit group; 12 digits or fewer are shown unchanged.
                vNomor.setText(memberCard.getCardNo().substring(0,4) + " - " +
                        memberCard.getCardNo().substring(4,8) + " - " +
                        memberCard.getCardNo().substring(8,12) + " - " +
                        memberCard.getCardNo().substring(12));
            } else {
                vNomor.setText(memberCard.getCardNo());
            }


        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void construct(Context context, String voucherCode) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.barcode_dialog);

        vBarcode = findViewById(R.id.barcode);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(voucherCode, BarcodeFormat.CODABAR,800, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            vBarcode.setImageBitmap(bitmap);

            // The code text is set only after encoding succeeds, so a failed encode leaves this
            // view with its layout default.
            TextView vCode = findViewById(R.id.nomor);
            vCode.setText(voucherCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
