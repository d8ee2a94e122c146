/*
 * Plain field holder for the wallet history JSON. Field names equal the JSON keys so Gson can fill
 * them, and Detail describes one entry of the detail array.
 */
package com.mitabex.walletHistory;

import java.util.List;

public class WalletHistoryResponse {
    public int has_more;
    public String last_wallet_recharge_date;
    public String message;
    public List<Detail> detail;
    public String passenger_wallet_amt;
    public Integer status;

    class Detail {

        public int id;
        public String amount;
        public String credit_debit_lbl;
        public int credit_debit;
        public String createdate;
        public String trip_id;
        public int trip_payment_type;
        public String current_amount;

    }
}
