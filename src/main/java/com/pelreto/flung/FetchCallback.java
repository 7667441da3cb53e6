/*
 * Two-outcome callback reporting whether a fetch succeeded or failed.
 */
package com.pelreto.flung;

interface FetchCallback {
    void onSuccess();

    void onFailure();
}
