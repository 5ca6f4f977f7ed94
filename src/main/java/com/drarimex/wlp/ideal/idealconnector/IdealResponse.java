/*
 * Result fields shared by the responses: a success flag plus an error message, error code, error
 * detail, suggested action, suggested expiration period and consumer message, each with a getter
 * and a setter.
 */
package com.drarimex.wlp.ideal.idealconnector;

public class IdealResponse {

    /**
     * Starts false, so a response reports failure until setOk(true) is called.
     * IdealTestPrepareAction and MPITest read the error fields only when isOk returns false.
     */
    private boolean ok = false;
    private String  mErrorMessage = "";
    private String  mErrorCode = "";
    private String  mErrorDetail = "";
    private String  mSuggestedAction = "";
    private String  mSuggestedExpirationPeriod = "";
    private String  mConsumerMessage = "";

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String s)	{
        mErrorMessage = s;
    }

    public void setErrorCode(String s)	{
        mErrorCode = s;
    }

    public String getErrorCode()	{
        return mErrorCode;
    }


    public void setErrorDetail(String s)
    {
        mErrorDetail = s;
    }

    public String getErrorDetail () {
        return mErrorDetail;
    }

    public void setSuggestedAction(String s)
    {
        mSuggestedAction = s;
    }

    public String getSuggestedAction () {
        return mSuggestedAction;
    }

    public void setSuggestedExpirationPeriod(String s)
    {
        mSuggestedExpirationPeriod = s;
    }

    public String getSuggestedExpirationPeriod () {
        return mSuggestedExpirationPeriod;
    }

    public void setConsumerMessage(String s)
    {
        mConsumerMessage = s;
    }

    public String getConsumerMessage () {
        return mConsumerMessage;
    }

    public boolean isOk () {
        return ok;
    }

    public void setOk (boolean b) {
        this.ok = b;
    }

}
