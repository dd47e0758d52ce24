/*
 * Wraps a support FragmentTransaction begun on an activity so callers can add or replace
 * fragments, optionally push the change onto the back stack, and commit it. Each call to
 * beginTransaction gives a fresh wrapper, and nothing queued on it takes effect until commit, so
 * addToBackStack must be called before commit.
 */
package com.oblalix.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions on an activity's support fragment manager.
 */
public class FragmentTransactions {

    public static Transaction beginTransaction(FragmentActivity activity) {
        return new Transaction(activity.getSupportFragmentManager().beginTransaction());
    }

    public static class Transaction {

        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /**
         * Adds the fragment by tag only, with no container view.
         */
        public void add(Fragment fragment, String tag) {
            transaction.add(fragment, tag);
        }

        public void replace(int containerId, Fragment fragment, String tag) {
            transaction.replace(containerId, fragment, tag);
        }

        public void addToBackStack(String name) {
            transaction.addToBackStack(name);
        }

        public void commit() {
            transaction.commit();
        }
    }
}
