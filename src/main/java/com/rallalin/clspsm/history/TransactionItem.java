package com.rallalin.clspsm.history;

import com.rallalin.clspsm.model.Transaction;

/**
 * Transaction row of the history list, shown with the history card layout.
 */
public class TransactionItem extends ListItem {
    private Transaction transaction;

    public TransactionItem(Transaction transaction) {
        this.transaction = transaction;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public int getType() {
        return TYPE_TRANSACTION;
    }
}
