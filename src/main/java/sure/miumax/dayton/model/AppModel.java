package sure.miumax.dayton.model;

import sure.miumax.dayton.model.enums.Command;
import sure.miumax.dayton.serial.Serial;

/**
 * 프로그램의 전체적인 모델
 * 프로그램의 모델 클래스에 직접접근하여 데이터를 교차 확인하는 것 대신 AppModel 클래스 하나자체로 전체 모델의 상태에 접근한다.
 */
public class AppModel {
    /**
     * Created on the first getInstance call; the static field is never reset, so every caller
     * shares one set of models.
     */
    private static AppModel model;

    //차례대로 장치데이터, 알림데이터, 볼륨데이터, 필터데이터, 스테레오DRC, 모노DRC, 사운드효과데이터이다.
    private final DeviceModel deviceModel = new DeviceModel();
    private final NoticeModel noticeModel = new NoticeModel();
    private final VolumeModel volumeModel = new VolumeModel();
    private final FilterModel filterModel = new FilterModel();
    private final DRCModel stereoDrcModel = new DRCModel(Command.OUT_PlayDRC);
    private final DRCModel monoDrcModel = new DRCModel(Command.OUT_RecDRC);
    private final EffectsModel effectsModel = new EffectsModel();


    /**
     * Simply, This Class is SingleTone.
     * @return The only one instance of this class.
     */
    public static AppModel getInstance() {
        if (model == null) model = new AppModel();
        return model;
    }
    private AppModel(){}

    //장치연결 및 초기화
    public void initDevice(){
        // The && chain stops at the first write that returns false, so later groups are not sent
        // and the failure branch runs. The third byte of each frame is a group key.
        if(Serial.getInstance().writeString("a5 5a 09 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 81 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 83 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 84 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 8a 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 8b 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 97 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 98 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 99 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 9a 00 16 ") &&
                Serial.getInstance().writeString("a5 5a 9d 00 16 ")) {

            // Cleared before the models are initialised, and only on the success path.
            deviceModel.setNeedSave(false);

            volumeModel.initModel();
            filterModel.initModel();
            stereoDrcModel.initModel();
            monoDrcModel.initModel();
            effectsModel.initModel();

            // These three go straight to Serial rather than through DataModel.changeAppData, so
            // neither the cached arrays nor needSave change.
            Serial.getInstance().writeString("a5 5a 8a 03 00 01 00 16 ");   // 8a 그룹 0번 값을 1로 설정
            Serial.getInstance().writeString("a5 5a 8b 03 00 01 00 16 ");   // 8b 그룹 0번 값을 1로 설정
            Serial.getInstance().writeString("a5 5a 97 03 00 01 00 16 ");   // 97 그룹 0번 값을 1로 설정
            noticeModel.setNotice("Initialization Completed.");

        }
        else{
            noticeModel.setNotice("Initialization Failure. Please Re-Connect.");
            deviceModel.setConnected(false);
        }
        // Set on both paths, after the notice text.
        noticeModel.setNoticeDone(true);
    }

    public DeviceModel getDeviceModel(){
        return deviceModel;
    }

    public NoticeModel getNoticeModel(){
        return noticeModel;
    }

    public VolumeModel getVolumeModel(){
        return volumeModel;
    }
    public FilterModel getFilterModel(){
        return filterModel;
    }

    public DRCModel getStereoDrcModel() {
        return stereoDrcModel;
    }

    public DRCModel getMonoDrcModel(){
        return monoDrcModel;
    }

    public EffectsModel getEffectsModel() {return effectsModel;}
}
