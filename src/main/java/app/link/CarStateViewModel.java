package app.link;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import t.b_2;

/**
 * Every holder is created and given its value in the constructor. MutableLiveData.setValue must
 * run on the main thread, so this ViewModel must be built there.
 */
public final class CarStateViewModel extends ViewModel {
    public final MutableLiveData valueH;
    public final MutableLiveData statusText;
    public final MutableLiveData sessionType;
    public final MutableLiveData modeIndex;
    public final MutableLiveData flagA;
    public final MutableLiveData flagY;
    public final MutableLiveData flagW;
    public final MutableLiveData flagC;
    public final MutableLiveData audioFocus;
    public final MutableLiveData videoState;
    public final MutableLiveData carplayState;
    public final MutableLiveData focusState;
    public final MutableLiveData serialNumber;
    public final MutableLiveData platform;
    public final MutableLiveData firmwareVersion;
    public final MutableLiveData deviceName;
    public final MutableLiveData flagD;
    public final MutableLiveData flagE;
    public final MutableLiveData flagF;
    public final MutableLiveData flagG;
    public final MutableLiveData flagH;
    public final MutableLiveData flagI;
    public final MutableLiveData flagJ;
    public final MutableLiveData flagQ;
    public final MutableLiveData sourceType;
    public final MutableLiveData errorMessage;
    public final MutableLiveData manufacturer;
    public final MutableLiveData bluetoothOk;
    public final MutableLiveData flagDd;
    public final MutableLiveData flagEe;
    public final MutableLiveData flagB;
    public final MutableLiveData pendingValue;
    public final MutableLiveData eventF;
    public final MutableLiveData eventG;
    public final MutableLiveData flagZ;

    public CarStateViewModel() {
        // 系统厂商信息
        MutableLiveData vendorInfo;
        (vendorInfo = new MutableLiveData()).setValue(b_2.getSystemInt(1, "ro.build.fytmanufacturer"));
        this.manufacturer = vendorInfo;
        // 车机平台标识
        MutableLiveData platformInfo;
        (platformInfo = new MutableLiveData()).setValue(b_2.getSystemString("ro.fyt.platform"));
        this.platform = platformInfo;
        // 蓝牙模块类型
        MutableLiveData bluetoothFlag;
        (bluetoothFlag = new MutableLiveData()).setValue(b_2.getSystemInt(0, "sys.fyt.bluetooth_type") == 0);
        this.bluetoothOk = bluetoothFlag;
        // 初始化各类状态标志
        MutableLiveData stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagD = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagE = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagF = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagG = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagH = stateFlag;

        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagI = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);

        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagJ = stateFlag;
        // 设备信息字符串
        MutableLiveData textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.deviceName = textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.serialNumber = textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.firmwareVersion = textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.errorMessage = textValue;

        // 源类型
        MutableLiveData sourceState;
        (sourceState = new MutableLiveData()).setValue(0);
        this.sourceType = sourceState;
        // No initial value, so getValue() returns null until the first set. Readers must handle
        // null.
        this.pendingValue = new MutableLiveData();
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagQ = stateFlag;
        (textValue = new MutableLiveData()).setValue(0);

        (textValue = new MutableLiveData()).setValue("");
        this.statusText = textValue;
        (textValue = new MutableLiveData()).setValue(-1);
        // focusState and audioFocus start at -1, which differs from the 0 that carplayState starts
        // with.
        this.focusState = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        this.carplayState = textValue;
        (textValue = new MutableLiveData()).setValue(-1);
        this.audioFocus = textValue;
        (textValue = new MutableLiveData()).setValue(0);

        (textValue = new MutableLiveData()).setValue(0);

        (textValue = new MutableLiveData()).setValue(3);
        // Starting at 3 means neither isVideoReady nor isCarplayActive returns true until
        // videoState is updated.
        this.videoState = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagW = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        this.modeIndex = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagY = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagZ = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagA = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagB = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagC = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagDd = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.flagEe = textValue;
        // eventF and eventG also start without a value.
        this.eventF = new MutableLiveData();
        this.eventG = new MutableLiveData();
        // 不设置初始值
        textValue = new MutableLiveData();
        textValue.getValue();
        // valueH starts without a value, so reads return null until it is set.
        this.valueH = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        this.sessionType = textValue;
    }

    /**
     * 根据车机链接状态判断视频是否就绪。
     */
    public final boolean isVideoReady() {
        Integer num;
        // True only when carplayState is 1 and videoState is 5 or 7. An unset value gives false
        // instead of an unboxing exception. A non-Integer value would throw ClassCastException.
        return ((num = (Integer) this.carplayState.getValue()) != null && num == 1 && (((num = (Integer) this.videoState.getValue()) != null && num == 5) || (num = (Integer) this.videoState.getValue()) != null && num == 7));
    }

    /**
     * 判断视频是否正在播放。
     */
    public final boolean isCarplayActive() {
        Integer num;
        // Requires carplayState 2 and videoState 5. A null value in either gives false.
        return (num = (Integer) this.carplayState.getValue()) != null && num == 2 && ((num = (Integer) this.videoState.getValue()) != null && num == 5);
    }
}
