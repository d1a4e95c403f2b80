/*
 * Package-private base class that GrowthyCustomEvent extends; it holds no state.
 */
package com.linecorp.common.android.growthy;

/* package */abstract class GrowthyEvent {

    /* package */GrowthyEvent() {
        super();
    }
}
