/*
 * Defines the radio data model shared with native code and the operations a concrete radio has to
 * provide. The nested classes are plain holders. Their public fields are marked @UsedByNative,
 * which means native code reads or writes them directly, so renaming or retyping a field changes
 * what the native side sees. Subclasses implement the abstract request methods, each of which
 * returns an int result code. Later results go out through the Radio.RadioEndpoint handed to
 * setRadioEndpoint. RadioEndpoint in this package forwards native requests to these methods, and
 * it reads getRadioProperties once during create.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Protocol definition class for Radio.
 */
public abstract class Radio {
  /** Radio source types. */
  public static final int AM_RADIO_TYPE = 0;
  public static final int FM_RADIO_TYPE = 1;
  public static final int AM_HD_RADIO_TYPE = 2;
  public static final int FM_HD_RADIO_TYPE = 3;

  /**
   * These two values bound the HD subchannel numbers. The holder classes below store subChannel as
   * a plain int and never check it against them.
   */
  public static final int MIN_HD_SUBCHANNEL = 1;
  public static final int MAX_HD_SUBCHANNEL = 4;
  /**
   * A radio supports a number of different configuration settings. The configuration also describes
   * the parameters on what values channels and subchannels values can be set.
   */
  public static class RadioProperties {
    /**
     * This is the same id that the abstract operations below, such as selectRadio, tune and mute,
     * take as their radioId argument.
     */
    @UsedByNative
    public int radioId;

    @UsedByNative
    public int type;

    @UsedByNative
    public List<Range> channelRange;

    /**
     * This holds a list of spacings, separate from the single channelSpacing int below.
     * configureChannelSpacing and sendChannelSpacingResponse each carry one spacing value per
     * radio.
     */
    @UsedByNative
    public List<Integer> channelSpacings;

    @UsedByNative
    public int channelSpacing;

    @UsedByNative
    public boolean backgroundTuner;

    @UsedByNative
    public int region;

    @UsedByNative
    public int rds;

    @UsedByNative
    public boolean afSwitch;

    @UsedByNative
    public boolean ta;

    @UsedByNative
    public int trafficService;

    @UsedByNative
    public boolean audioLoopback;

    @UsedByNative
    public boolean muteCapability;

    @UsedByNative
    public int stationPresetsAccess;

    /**
     * Each argument is assigned as given, with no validation or copying. The two lists are shared
     * with the caller, so later changes to them show up here, and null lists stay null.
     */
    public RadioProperties(
        int radioId,
        int type,
        List<Range> channelRange,
        List<Integer> channelSpacings,
        int channelSpacing,
        boolean backgroundTuner,
        int region,
        int rds,
        boolean afSwitch,
        boolean ta,
        int trafficService,
        boolean audioLoopback,
        boolean muteCapability,
        int stationPresetsAccess) {
      this.radioId = radioId;
      this.type = type;
      this.channelRange = channelRange;
      this.channelSpacings = channelSpacings;
      this.channelSpacing = channelSpacing;
      this.backgroundTuner = backgroundTuner;
      this.region = region;
      this.rds = rds;
      this.afSwitch = afSwitch;
      this.ta = ta;
      this.trafficService = trafficService;
      this.audioLoopback = audioLoopback;
      this.muteCapability = muteCapability;
      this.stationPresetsAccess = stationPresetsAccess;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller can change the ranges this
     * object holds.
     */
    public List<Range> getChannelRange() {
      return channelRange;
    }
  }

  /** Range defines a min-max range of values. */
  public static class Range {
    /**
     * No order is enforced. A Range whose min is greater than its max is stored exactly as given.
     */
    @UsedByNative public int min;
    @UsedByNative public int max;

    public Range(int min, int max) {
      this.min = min;
      this.max = max;
    }
  }

  /** A TrafficIncident is an event that happens at a place. */
  public static class TrafficIncident {
    @UsedByNative public int eventCode;

    @UsedByNative public int expectedIncidentDuration;

    @UsedByNative public double longitude;

    @UsedByNative public double latitude;

    /**
     * The parameters take latitude before longitude, while the fields are declared longitude
     * first. Callers pass latitude as the third argument.
     */
    public TrafficIncident(int eventCode, int expectedIncidentDuration, double latitude,
        double longitude) {
      this.eventCode = eventCode;
      this.expectedIncidentDuration = expectedIncidentDuration;
      this.longitude = longitude;
      this.latitude = latitude;
    }
  }

  /** Radio Preset Station */
  public static class StationPreset {
    @UsedByNative public int type;

    @UsedByNative public int channel;

    @UsedByNative public int subChannel;

    public StationPreset(int type, int channel, int subChannel) {
      this.type = type;
      this.channel = channel;
      this.subChannel = subChannel;
    }
  }

  /**
   * A named list of station presets, with the station types that are restricted for it.
   */
  public static class StationPresetList {
    @UsedByNative public String name;

    @UsedByNative public List<Integer> restrictedStationTypes;

    @UsedByNative public List<StationPreset> presets;

    /**
     * Both lists are kept by reference. An empty presets list, or a null one, is stored as given.
     */
    public StationPresetList(
        String name, List<Integer> restrictedStationTypes, List<StationPreset> presets) {
      this.name = name;
      this.restrictedStationTypes = restrictedStationTypes;
      this.presets = presets;
    }
  }

  /** A RadioStationInfo object describes a station and its optional metadata. */
  public static class RadioStationInfo {
    @UsedByNative
    public int radioType;

    @UsedByNative
    public int channel;

    @UsedByNative
    public int subChannel;

    /**
     * This stays null when the three-argument constructor is used, so readers have to allow for a
     * missing MetaData.
     */
    @UsedByNative
    public MetaData metaData;

    public static class MetaData {
      @UsedByNative
      public int audioChannels;

      @UsedByNative
      public int signalQuality;

      @UsedByNative
      public RdsData rdsData;

      public HdData hdData;

      /**
       * The constructor is private, so code outside Radio can obtain a MetaData only through
       * MetaData.Builder.build().
       */
      private MetaData(int audioChannels, int signalQuality, RdsData rds, HdData hdData) {
        this.audioChannels = audioChannels;
        this.signalQuality = signalQuality;
        this.rdsData = rds;
        this.hdData = hdData;
      }

      /**
       * Unset values default to -1 for audioChannels and signalQuality, and to null for rdsData
       * and hdData. build() can be called repeatedly, and each call returns a new MetaData that
       * shares the same RdsData and HdData objects.
       */
      public static class Builder {
        private int mAudioChannels = -1;
        private int mSignalQuality = -1;
        private RdsData mRdsData;
        private HdData mHdData;

        public MetaData build() {
          return new MetaData(mAudioChannels, mSignalQuality, mRdsData, mHdData);
        }

        @CanIgnoreReturnValue
        public Builder setAudioChannels(int audioChannels) {
          mAudioChannels = audioChannels;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setHdData(HdData hdData) {
          mHdData = hdData;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setRdsData(RdsData rdsData) {
          mRdsData = rdsData;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setSignalQuality(int signalQuality) {
          mSignalQuality = signalQuality;
          return this;
        }
      }
    }

    public static class HdData {}

    /** Radio Data System object delivers radio information */
    public static class RdsData {
      @UsedByNative public List<Integer> alternativeFrequencies;

      @UsedByNative public int programId;

      @UsedByNative public int musicSpeechSwitch;

      @UsedByNative public String programServiceName;

      @UsedByNative public int programType;

      @UsedByNative public String programTypeName;

      @UsedByNative public String radioText;

      @UsedByNative public boolean trafficProgramFlag;

      @UsedByNative public boolean trafficAnnouncementFlag;

      /**
       * The given list is stored without copying. The copy is made by Builder.build() before it
       * calls this constructor.
       */
      private RdsData(
          List<Integer> alternativeFrequencies,
          int programId,
          int musicSpeechSwitch,
          String programServiceName,
          int programType,
          String programTypeName,
          String radioText,
          boolean trafficProgramFlag,
          boolean trafficAnnouncementFlag) {
        this.alternativeFrequencies = alternativeFrequencies;
        this.programId = programId;
        this.musicSpeechSwitch = musicSpeechSwitch;
        this.programServiceName = programServiceName;
        this.programType = programType;
        this.programTypeName = programTypeName;
        this.radioText = radioText;
        this.trafficProgramFlag = trafficProgramFlag;
        this.trafficAnnouncementFlag = trafficAnnouncementFlag;
      }

      /**
       * Unset values default to -1 for programId, musicSpeechSwitch and programType, to empty
       * strings for the three String fields, and to false for both flags.
       */
      public static class Builder {
        /**
         * build() hands each RdsData its own copy of this list, so a later
         * setAlternativeFrequencies does not change RdsData objects already built.
         */
        private List<Integer> mAlternativeFrequencies = new ArrayList<>();
        private int mProgramId = -1;
        private int mMusicSpeechSwitch = -1;
        private String mProgramServiceName = "";
        private int mProgramType = -1;
        private String mProgramTypeName = "";
        private String mRadioText = "";
        private boolean mTrafficProgramFlag;
        private boolean mTrafficAnnouncmentFlag;

        public Builder() {}

        @CanIgnoreReturnValue
        public Builder setAlternativeFrequencies(List<Integer> alternativeFrequencies) {
          // The elements are copied rather than the argument kept, so the caller can change its
          // own list afterwards without affecting the builder. With a null argument the list is
          // cleared first, then addAll throws NullPointerException, leaving the builder with no
          // frequencies.
          mAlternativeFrequencies.clear();
          mAlternativeFrequencies.addAll(alternativeFrequencies);
          return this;
        }

        /**
         * Each call returns a new RdsData, so one builder can produce several. The String values
         * are shared between them because they are passed by reference.
         */
        public RdsData build() {
          return new RdsData(
              new ArrayList<>(mAlternativeFrequencies),
              mProgramId,
              mMusicSpeechSwitch,
              mProgramServiceName,
              mProgramType,
              mProgramTypeName,
              mRadioText,
              mTrafficProgramFlag,
              mTrafficAnnouncmentFlag);
        }

        @CanIgnoreReturnValue
        public Builder setMusicSpeechSwitch(int musicSpeechSwitch) {
          mMusicSpeechSwitch = musicSpeechSwitch;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setProgramId(int id) {
          mProgramId = id;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setProgramServiceName(String serviceName) {
          mProgramServiceName = serviceName;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setProgramType(int programType) {
          mProgramType = programType;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setProgramTypeName(String programTypeName) {
          mProgramTypeName = programTypeName;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setRadioText(String radioText) {
          mRadioText = radioText;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setTrafficAnnoucementFlag(boolean trafficAnnouncmentFlag) {
          mTrafficAnnouncmentFlag = trafficAnnouncmentFlag;
          return this;
        }

        @CanIgnoreReturnValue
        public Builder setTrafficProgramFlag(boolean trafficProgramFlag) {
          mTrafficProgramFlag = trafficProgramFlag;
          return this;
        }
      }
    }

    /**
     * Leaves metaData null. Use the four-argument constructor to attach one.
     */
    public RadioStationInfo(int radioType, int channel, int subChannel) {
      this.radioType = radioType;
      this.channel = channel;
      this.subChannel = subChannel;
    }

    /**
     * Delegates to the three-argument constructor and then stores metaData, which may itself be
     * null.
     */
    public RadioStationInfo(int radioType, int channel, int subChannel, MetaData metaData) {
      this(radioType, channel, subChannel);
      this.metaData = metaData;
    }
  }

  /** A RadioState object summarizes all state of the radio module at any one moment. */
  public static class RadioState {
    @UsedByNative
    public boolean radioSourceEnabled;

    @UsedByNative
    public boolean radioMuted;

    @UsedByNative
    public int activeRadioId;

    @UsedByNative
    public RadioStationInfo stationInfo;

    @UsedByNative
    public List<RadioStationInfo> programList;

    @UsedByNative
    public List<StationPresetList> stationPresetLists;

    /**
     * All arguments are kept by reference with no checks. RadioEndpoint.onGetCurrentRadioState
     * passes the resulting object to native code unchanged.
     */
    public RadioState(
        boolean radioSourceEnabled,
        boolean radioMuted,
        int activeRadioId,
        RadioStationInfo stationInfo,
        List<RadioStationInfo> programList,
        List<StationPresetList> stationPresetLists) {
      this.radioSourceEnabled = radioSourceEnabled;
      this.radioMuted = radioMuted;
      this.activeRadioId = activeRadioId;
      this.stationInfo = stationInfo;
      this.programList = programList;
      this.stationPresetLists = stationPresetLists;
    }
  }

  /**
   * RadioEndpoint returns each of these int results unchanged to native code, as the return value
   * of the matching on...Request callback. Results that describe the outcome of an operation
   * travel separately, through the Radio.RadioEndpoint send methods.
   */
  public abstract int cancel(int requestId);

  public abstract int configureChannelSpacing(int radioId, int channelSpacing);

  /**
   * RadioEndpoint hands whatever object this returns directly to native code.
   */
  public abstract RadioState getCurrentRadioState();

  /**
   * RadioEndpoint.create calls this right after nativeInit succeeds and calls toArray on the
   * result. Returning null there throws NullPointerException, while an empty list sends an empty
   * configuration.
   */
  public abstract List<RadioProperties> getRadioProperties();

  public abstract int getProgramList(int radioId);

  public abstract int getTrafficUpdate(int radioId);

  public abstract int mute(int radioId, boolean enable);

  public abstract int enableRadioSource();

  public abstract int scan(int radioId, boolean up, boolean skipEmpty, boolean revertToOrgChannel);

  public abstract int seek(int radioId, boolean up, boolean skipEmpty);

  public abstract int selectRadio(int radioId);

  public abstract int step(int radioId, boolean up, boolean skipEmpty);

  public abstract int tune(int radioId, int channel, int subChannel);

  /** Sets the endpoint through which radio responses are sent. */
  public abstract void setRadioEndpoint(RadioEndpoint endpoint);

  /** Endpoint interface */
  public interface RadioEndpoint {
    /**
     * RadioEndpoint in this package implements this interface by calling one native method per
     * send method and returning that method's int result.
     */
    int sendActiveRadioResponse(int result, int radioId, RadioStationInfo stationInfo);

    int sendCancelResponse(int requestId, int result);

    int sendChannelSpacingResponse(int radioId, int result, int channelSpacing);

    int sendMuteResponse(int result, int radioId, boolean muted);

    /**
     * The RadioEndpoint implementation converts programList to an array, so passing null throws
     * NullPointerException before anything reaches native code.
     */
    int sendProgramListResponse(
        int requestId, int result, boolean valid, List<RadioStationInfo> programList);

    int sendRadioSourceResponse(int radioId, boolean enabled);

    int sendRadioStationInfoNotification(int radioId, RadioStationInfo stationInfo);

    int sendScanResponse(int requestId, int result, boolean reverted);

    /**
     * This is the only send method that takes neither a request id nor a radio id. All preset
     * lists go out together in one call.
     */
    int sendStationPresetsResponse(List<StationPresetList> stationPresetLists);

    int sendTrafficUpdateResponse(int radioId, int result, List<TrafficIncident> trafficIncidents);

    int sendSeekResponse(int requestId, int result);

    int sendStepResponse(int requestId, int result);

    int sendTuneResponse(int requestId, int result);
  }
}
