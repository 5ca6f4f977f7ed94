/*
 * Adds no fields of its own, so its mandatory check is exactly the merchant ID, subID and
 * authentication check of IdealRequest.
 */
package com.drarimex.wlp.ideal.idealconnector;

public class DirectoryRequest extends IdealRequest  {

    protected void clear () {
        super.clear();
    }

    public boolean checkMandatory  () {
        if (super.checkMandatory())
            return true;
        else
            return false;
    }

}
