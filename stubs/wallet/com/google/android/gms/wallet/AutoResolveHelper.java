/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end. resolveTask opens the stand-in payment sheet (PaymentSheetActivity), which
 * hands the task's answer back to the activity's onActivityResult under the request code.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Turns a PaymentsClient task into an activity result.
 */
public final class AutoResolveHelper {

    /** Result code of a payment sheet that failed; the Status is in the data. */
    public static final int RESULT_ERROR = 1;

    static final String EXTRA_STATUS = "com.google.android.gms.wallet.status";

    private AutoResolveHelper() {
    }

    /**
     * When the task completes, starts the payment sheet for a result with its answer: RESULT_OK
     * with the PaymentData, or RESULT_ERROR with a Status.
     */
    public static <T> void resolveTask(Task<T> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(completed -> {
            Intent sheet = new Intent(activity, PaymentSheetActivity.class);
            if (completed.isSuccessful() && completed.getResult() instanceof PaymentData) {
                sheet.putExtra(PaymentSheetActivity.EXTRA_RESULT_CODE, Activity.RESULT_OK);
                sheet.putExtra(PaymentData.EXTRA_PAYMENT_DATA, ((PaymentData) completed.getResult()).toJson());
            } else {
                sheet.putExtra(PaymentSheetActivity.EXTRA_RESULT_CODE, RESULT_ERROR);
                sheet.putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(completed.getException())));
            }
            activity.startActivityForResult(sheet, requestCode);
        });
    }

    /**
     * Reads the Status of a RESULT_ERROR answer, or null when there is none.
     */
    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }
}
