/*
 * Tracks screen-casting video settings: a mirroring mode plus a VideoConfig lazily derived from
 * the supplied resolution list. The preset modes replace the whole config, while each
 * single-setting update edits the current config in place and switches the mode to CUSTOMIZE.
 * Every update ends in changeVideoMode, which logs the resulting size and fps, notifies the
 * listener given to the constructor and returns true.
 */
package com.velnotra.sshare.application;

import android.util.Log;

import com.velnotra.sshare.data.Resolution;
import com.velnotra.sshare.data.VideoConfig;
import com.velnotra.sshare.data.type.ClarityType;
import com.velnotra.sshare.data.type.FpsType;
import com.velnotra.sshare.data.type.MirroringModeType;

import java.util.List;

public class CastScreenConfig {
    private static final String TAG = "CastScreenConfig";

    /**
     * 视频类型，默认是画质优先
     */
    private MirroringModeType videoMode = MirroringModeType.IMAGE_QUALITY;

    /**
     * 屏幕信息
     */
    private List<Resolution> resolutionList;


    private CastScreenConfig.ChangeVideoModeListener changeVideoModeListener;


    /**
     * The list must be non-empty because its last entry is the default resolution, and AFFLUENT
     * also needs a second-to-last entry; the listener is called on every update without a null
     * check.
     */
    public CastScreenConfig(List<Resolution> resolutionList, ChangeVideoModeListener changeVideoModeListener) {
        this.resolutionList = resolutionList;
        this.changeVideoModeListener = changeVideoModeListener;

    }

    /**
     * 当前录屏配置
     */
    private VideoConfig videoConfig;



    public MirroringModeType getVideoMode() {
        return videoMode;
    }


    /**
     * 获取当前录屏配置
     */
    public synchronized VideoConfig getVideoConfig() {
        // The first call creates the default config from the last resolution in the list; later
        // calls return that same object, which the update methods then mutate.
        if (videoConfig == null) {
            videoConfig = VideoConfig.defaultVideoConfig(resolutionList.get(resolutionList.size() - 1));
        }
        return videoConfig;
    }

    public boolean updateMirroringModeType(MirroringModeType videoMode) {
        this.videoMode = videoMode;
        // With a three-entry list, IMAGE_QUALITY picks index 2 at 15 fps and AFFLUENT picks index
        // 1 at 30 fps; any other mode, such as CUSTOMIZE, keeps the existing config but still
        // notifies the listener.
        switch (this.videoMode) {
            case IMAGE_QUALITY:
                videoConfig = new VideoConfig(resolutionList.get(resolutionList.size() - 1), FpsType.FPS_15, ClarityType.ORIGINAL_PAINTING);
                break;
            case AFFLUENT:
                videoConfig = new VideoConfig(resolutionList.get(resolutionList.size() - 2), FpsType.FPS_30, ClarityType.ORIGINAL_PAINTING);
                break;
            default:
                break;
        }
        return changeVideoMode();
    }

    public boolean updateVideoResolution(Resolution videoResolution) {
        // Going through getVideoConfig creates the default config first if none exists yet, so the
        // change is applied on top of it.
        getVideoConfig().setResolution(videoResolution);
        videoMode = MirroringModeType.CUSTOMIZE;
        return changeVideoMode();
    }

    public boolean updateFps(FpsType fps) {
        getVideoConfig().setFps(fps);
        videoMode = MirroringModeType.CUSTOMIZE;
        return changeVideoMode();
    }

    public boolean updateClarity(ClarityType clarity) {
        getVideoConfig().setClarity(clarity);
        videoMode = MirroringModeType.CUSTOMIZE;
        return changeVideoMode();
    }

    private boolean changeVideoMode() {
        VideoConfig videoConfig = getVideoConfig();
        Log.d(TAG, "resolutionRatioWidth=" + videoConfig.getResolution().getWidth() + "=resolutionRatioHeight=" + videoConfig.getResolution().getHeight() + "=fps=" + videoConfig.getFps
                ().value);
        changeVideoModeListener.changeVideoMode();
        return true;
    }

    public interface ChangeVideoModeListener {
        void changeVideoMode();
    }
}
