/*
 * Holds the car link's observable state as public LiveData fields. The constructor seeds most of
 * them: three come from system properties read through ModelUtils, most flags start false, texts
 * start empty, and counters start at 0 or -1. Some fields stay unset, so observers see nothing
 * until a first value arrives. carState mirrors every linkState value through a mediator source.
 * isVideoReady and isCarplayActive combine linkType and linkState into yes-or-no answers.
 */
package app.link;

import common.ModelUtils;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.utils.SlaveDevice;

import java.util.ArrayList;


public final class CarStateViewModel extends ViewModel {
    public final MutableLiveData<CarLinkService> carLinkService;
    public final MutableLiveData<String> foregroundPackage;
    public final MutableLiveData<Integer> linkMode;
    public final MutableLiveData<Integer> modeIndex;
    public final MutableLiveData<Boolean> mcuOn;
    public final MutableLiveData<Boolean> linkEnabled;
    public final MutableLiveData<Boolean> wirelessReady;
    public final MutableLiveData<Boolean> nightMode;
    public final MutableLiveData<Integer> audioFocus;
    public final MutableLiveData<Integer> linkState;
    public final MutableLiveData<Integer> linkType;
    public final MutableLiveData<Integer> leftHandDrive;
    public final MutableLiveData<String> serialNumber;
    public final MutableLiveData<String> platform;
    public final MutableLiveData<String> firmwareVersion;
    public final MutableLiveData<String> deviceName;
    public final MutableLiveData<Boolean> autoWireless;
    public final MutableLiveData<Boolean> autoWired;
    public final MutableLiveData<Boolean> screenOn;
    public final MutableLiveData<Boolean> btPowerOn;
    public final MutableLiveData<Boolean> projecting;
    public final MutableLiveData<Boolean> audioActive;
    public final MutableLiveData<Boolean> phoneConnected;
    public final MutableLiveData<Integer> btConnState;
    public final MutableLiveData<String> phoneAddress;
    public final MutableLiveData<Integer> manufacturer;
    public final MutableLiveData<Boolean> bluetoothOk;
    public final MutableLiveData<Boolean> linkActive;
    public final MutableLiveData<Boolean> stateActive;
    public final MutableLiveData<Boolean> displayActive;
    public final MutableLiveData<ArrayList<SlaveDevice>> slaveDevices;
    public final MutableLiveData<Integer> cutEvent;
    public final MutableLiveData<Integer> eventG;
    public final MutableLiveData<Boolean> voiceState;

    public final MutableLiveData<Integer> callState;
    public final MutableLiveData<Integer> wirelessState;
    public final MutableLiveData<Integer> connectMode;
    /**
     * These fields are created by their initializers before the constructor body runs. Only
     * bluetoothState gets a start value (0); the rest return null from getValue() until something
     * sets them.
     */
    public final MutableLiveData<Boolean> a2dpActive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> musicPlaying = new MutableLiveData<>();
    public final MutableLiveData<Boolean> nowPlayingReady = new MutableLiveData<>();
    public final MutableLiveData<Boolean> dedicatedAudio = new MutableLiveData<>();
    public final MutableLiveData<Boolean> voiceSessionState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> linkVisible = new MutableLiveData<>();
    public final MutableLiveData<Boolean> projectionActive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> recording = new MutableLiveData<>();
    public final MutableLiveData<Boolean> videoReady = new MutableLiveData<>();
    public final MutableLiveData<Boolean> audioReady = new MutableLiveData<>();
    public final MutableLiveData<String> localName = new MutableLiveData<>();
    public final MutableLiveData<String> localAddress = new MutableLiveData<>();
    public final MutableLiveData<String> bluetoothAddress = new MutableLiveData<>();
    public final MutableLiveData<Integer> bluetoothState = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> launchMode = new MutableLiveData<>();
    public final MutableLiveData<Integer> phoneCpOpen = new MutableLiveData<>();
    /** What the screens show: linkState, and the link events (not supported, exit) of a link. */
    public final MediatorLiveData<Integer> carState = new MediatorLiveData<>();

    public CarStateViewModel() {
        // 系统厂商信息
        MutableLiveData vendorInfo;
        (vendorInfo = new MutableLiveData()).setValue(ModelUtils.getIntProperty(1, "ro.build.fytmanufacturer"));
        this.manufacturer = vendorInfo;
        // 车机平台标识
        MutableLiveData platformInfo;
        (platformInfo = new MutableLiveData()).setValue(ModelUtils.getProperty("ro.fyt.platform"));
        this.platform = platformInfo;
        // 蓝牙模块类型
        MutableLiveData bluetoothFlag;
        (bluetoothFlag = new MutableLiveData()).setValue(ModelUtils.getIntProperty(0, "sys.fyt.bluetooth_type") == 0);
        // bluetoothOk is true only when the bluetooth type property reads as 0. For example, a
        // type of 1 makes it false.
        this.bluetoothOk = bluetoothFlag;
        // 初始化各类状态标志
        MutableLiveData stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        // stateFlag is pointed at a new LiveData before each field takes it, so no two fields
        // share one instance.
        this.autoWireless = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.autoWired = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.screenOn = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.btPowerOn = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);

        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.projecting = stateFlag;
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.audioActive = stateFlag;
        // 设备信息字符串
        MutableLiveData textValue;
        (textValue = new MutableLiveData()).setValue("");
        // The text fields deviceName, serialNumber, firmwareVersion and phoneAddress start as
        // empty strings rather than null, so observers read "" before any update.
        this.deviceName = textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.serialNumber = textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.firmwareVersion = textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.phoneAddress = textValue;

        // 源类型
        MutableLiveData sourceState;
        (sourceState = new MutableLiveData()).setValue(0);
        // btConnState starts at 0.
        this.btConnState = sourceState;
        // slaveDevices has no start value, so getValue() returns null until a list is set.
        this.slaveDevices = new MutableLiveData();
        (stateFlag = new MutableLiveData()).setValue(Boolean.FALSE);
        this.phoneConnected = stateFlag;
        (textValue = new MutableLiveData()).setValue(0);
        // textValue is a raw MutableLiveData, so both Integer and String values pass through it.
        // Here callState gets Integer 0, and foregroundPackage below gets an empty String.
        this.callState = textValue;
        (textValue = new MutableLiveData()).setValue("");
        this.foregroundPackage = textValue;
        (textValue = new MutableLiveData()).setValue(-1);
        // leftHandDrive and audioFocus start at -1, which differs from the 0 that linkType starts
        // with.
        this.leftHandDrive = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        this.linkType = textValue;
        (textValue = new MutableLiveData()).setValue(-1);
        this.audioFocus = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        // wirelessState and connectMode both start at 0.
        this.wirelessState = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        this.connectMode = textValue;

        (textValue = new MutableLiveData()).setValue(3);
        // Starting at 3 means neither isVideoReady nor isCarplayActive returns true until
        // linkState is updated.
        this.linkState = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        // The flags from wirelessReady to stateActive start false, except modeIndex, which is an
        // Integer starting at 0.
        this.wirelessReady = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        this.modeIndex = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.linkEnabled = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.voiceState = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.mcuOn = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.displayActive = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.nightMode = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.linkActive = textValue;
        (textValue = new MutableLiveData()).setValue(Boolean.FALSE);
        this.stateActive = textValue;
        // cutEvent and eventG also start without a value.
        this.cutEvent = new MutableLiveData();
        this.eventG = new MutableLiveData();
        // 不设置初始值
        textValue = new MutableLiveData();
        textValue.getValue();
        // carLinkService starts without a value, so reads return null until it is set.
        this.carLinkService = textValue;
        (textValue = new MutableLiveData()).setValue(0);
        // linkMode starts at 0.
        this.linkMode = textValue;
        // linkState already holds 3 when it is added as a source, so carState receives 3 as soon
        // as it gains an active observer. Later linkState changes are copied across on the main
        // thread, which setValue requires.
        carState.addSource(linkState, carState::setValue);
    }

    /**
     * 根据车机链接状态判断视频是否就绪。
     */
    public final boolean isVideoReady() {
        // For example, linkType 1 with linkState 7 gives true, while linkType 1 with the starting
        // linkState 3 gives false.
        Integer num;
        // True only when linkType is 1 and linkState is 5 or 7. An unset value gives false
        // instead of an unboxing exception. A non-Integer value would throw ClassCastException.
        return ((num = (Integer) this.linkType.getValue()) != null && num == 1 && (((num = (Integer) this.linkState.getValue()) != null && num == 5) || (num = (Integer) this.linkState.getValue()) != null && num == 7));
    }

    /**
     * 判断视频是否正在播放。
     */
    public final boolean isCarplayActive() {
        // For example, linkType 2 with linkState 5 gives true, but linkState 7, which counts for
        // isVideoReady, gives false here.
        Integer num;
        // Requires linkType 2 and linkState 5. A null value in either gives false.
        return (num = (Integer) this.linkType.getValue()) != null && num == 2 && ((num = (Integer) this.linkState.getValue()) != null && num == 5);
    }
}
