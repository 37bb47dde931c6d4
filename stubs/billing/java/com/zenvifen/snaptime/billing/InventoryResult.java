// Stand-in for the in-app billing service (not rebuilt here): it always answers unpaid.
package com.zenvifen.snaptime.billing;

// A billing response code; 0 is success.
public class InventoryResult {

    private final int response;

    public InventoryResult(int response, String message) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
