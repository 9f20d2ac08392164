// Stand-in for the billing service's payment screen (cn.bigorange.app.alipay): payment is not available
// here. It says so, answers unpaid (RESULT_CANCELED) and closes; it never records a payment.
package cn.bigorange.app.alipay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class PaymentMethodActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "此版本不支持支付，收费功能未开通", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
