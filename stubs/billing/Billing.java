package billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which can't be had here: a purchase answers
 * unpaid. Only a test's own call to setPaid may make it answer paid.
 */
public class Billing {
    private static boolean sPaid;

    public static boolean purchase(Activity activity, String product) {
        return sPaid;
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }
}
