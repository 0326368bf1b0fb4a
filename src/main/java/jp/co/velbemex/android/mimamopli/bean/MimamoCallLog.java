package jp.co.velbemex.android.mimamopli.bean;

import java.util.Date;

/**
 * <b>Class Name: </b>MimamoCallLog.java <br/>
 * <b>Explain: </b>Class store information of call log<br/>
 */
public class MimamoCallLog {

    //-----------------------------------
    // VARIABLE
    //-----------------------------------
    int _callId;
    /**
     * Every field is stored as given; nothing checks whether the string date agrees with the Date
     * field.
     */
    String _callName;
    String _phNumber;
    /**
     * Call type and duration are kept as text rather than numbers, so any format is up to whoever
     * fills them in.
     */
    String _callType;
    String _callTypeDetail;
    String _callDate;
    /**
     * The Date is stored as the caller's reference, so changing that Date later also changes this
     * entry.
     */
    Date _callDayTime;
    String _callDuration;
    
    //-----------------------------------
    // PUBLIC METHOD
    //-----------------------------------
    
    /**
     * <b>Constructor: </b>Empty Constructor
     */
    public MimamoCallLog(){
        
    }
    /**
     * <b>Constructor: </b>Have param
     * @param callId
     * @param callName
     * @param phNumber
     * @param callType
     * @param callTypeDetail
     * @param callDate
     * @param callDayTime
     * @param callDuration
     */
    public MimamoCallLog(int callId, String callName, String phNumber, String callType, 
            String callTypeDetail, String callDate, Date callDayTime, String callDuration){
        // The explicit super() call does nothing beyond what Java already does implicitly.
        super();
        this._callId = callId;
        this._callName = callName;
        this._phNumber = phNumber;
        this._callType = callType;
        this._callTypeDetail = callTypeDetail;
        this._callDate = callDate;
        this._callDayTime = callDayTime;
        this._callDuration = callDuration;
    }
    /**
     * <b>
     * Funtion: </b>Get id of call log<br/>
     * @return int: id of call log
     */
    public int getCallId() {
        return _callId;
    }
    /**
     * <b>
     * Funtion: </b>Set id of call log<br/>
     * @param callId <int>
     */
    public void setCallId(int callId) {
        this._callId = callId;
    }
    /**
     * <b>
     * Funtion: </b>Get call name of call log<br/>
     * @return String: call name of call log
     */
    public String getCallName() {
        return _callName;
    }
    /**
     * <b>
     * Funtion: </b>Set call name of call log<br/>
     * @param callName <String>
     */
    public void setCallName(String callName) {
        this._callName = callName;
    }
    /**
     * <b>
     * Funtion: </b>Get phone number of the call log<br/>
     * @return String: phone number of the call log
     */
    public String getPhoneNumber() {
        return _phNumber;
    }
    /**
     * <b>
     * Funtion: </b>Set phone number of the call log<br/>
     * @param phNumber <String>
     */
    public void setPhoneNumber(String phNumber) {
        this._phNumber = phNumber;
    }
    /**
     * <b>
     * Funtion: </b>Get call type of the call log<br/>
     * @return String: call type of the call log
     */
    public String getCallType() {
        return _callType;
    }
    /**
     * <b>
     * Funtion: </b>Set call type of the call log<br/>
     * @param callType <String>
     */
    public void setCallType(String callType) {
        this._callType = callType;
    }
    /**
     * <b>
     * Funtion: </b>Get call type detail of the call log<br/>
     * @return String: call type detail of the call log
     */
    public String getCallTypeDetail() {
        return _callTypeDetail;
    }
    /**
     * <b>
     * Funtion: </b>Set call type detail of the call log<br/>
     * @param callTypeDetail <String>
     */
    public void setCallTypeDetail(String callTypeDetail) {
        this._callTypeDetail = callTypeDetail;
    }
    /**
     * <b>
     * Funtion: </b>Get call date of the call log<br/>
     * @return String: call date of the call log
     */
    public String getCallDate() {
        return _callDate;
    }
    /**
     * <b>
     * Funtion: </b>Set call date of the call log<br/>
     * @param callDate <String>
     */
    public void setCallDate(String callDate) {
        this._callDate = callDate;
    }
    /**
     * <b>
     * Funtion: </b>Get call time of the call log that type of Date<br/>
     * @return Date: call time of the call log
     */
    public Date getCallDayTime() {
        return _callDayTime;
    }
    /**
     * <b>
     * Funtion: </b>Set call time of the call log<br/>
     * @param callDayTime <Date>
     */
    public void setCallDayTime(Date callDayTime) {
        this._callDayTime = callDayTime;
    }
    /**
     * <b>
     * Funtion: </b>Get call duration of the call log<br/>
     * @return String: call duration of the call log
     */
    public String getCallDuration() {
        return _callDuration;
    }
    /**
     * <b>
     * Funtion: </b>Set call duration of the call log<br/>
     * @param callDuration <String>
     */
    public void setCallDuration(String callDuration) {
        this._callDuration = callDuration;
    }
    
}
