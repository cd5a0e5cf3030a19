/*
 * Lets the user view and change the screen-casting video settings: mirroring mode, resolution,
 * clarity and frame rate. initView fills three option lists from enum values and wires each row to
 * a LoopChoiceDialog. The dialog preselects the current value and, on a pick, writes it to the
 * CastScreenConfig from the bound service, then refreshes the four labels through
 * updateVideoConfig. The resolution options come from the service, and the labels get their first
 * values, only when businessServiceBindSuccess runs. The four choice rows read businessServiceBind
 * when clicked, so they depend on that binding having completed first.
 */
package com.velnotra.sshare.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotra.sshare.R;
import com.velnotra.sshare.activity.BusinessActivity;
import com.velnotra.sshare.application.CastScreenConfig;
import com.velnotra.sshare.data.Resolution;
import com.velnotra.sshare.data.VideoConfig;
import com.velnotra.sshare.data.type.ClarityType;
import com.velnotra.sshare.data.type.FpsType;
import com.velnotra.sshare.data.type.MirroringModeType;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.widget.loopview.LoopChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BusinessActivity {
    public String TAG = SettingsActivity.class.getSimpleName();

    private TextView tv_screen_quality_value, tv_resolution_ratio_value
            , tv_definition_value, tv_rl_framerate_value;

    /**
     * screenQualityList, definitionList and frameRateList keep their enums' declaration order.
     * Each dialog index maps straight back into them.
     */
    private List<MirroringModeType> screenQualityList;
    /**
     * Stays null until businessServiceBindSuccess assigns it.
     */
    private List<Resolution> resolutionList;
    private List<FpsType> frameRateList;
    private List<ClarityType> definitionList;

    @Override
    protected void businessServiceBindSuccess(BusinessService.BusinessServiceBind business) {
        super.businessServiceBindSuccess(business);

        // Unlike the other options, resolutions come from the service rather than an enum, so this
        // is the only place this list is filled.
        resolutionList = business.getResolutions();

        // The first refresh of the labels happens here, because reading the config needs the bound
        // service.
        updateVideoConfig();
    }

    @Override
    public void initView() {

        tv_screen_quality_value = findViewById(R.id.tv_screen_quality_value);
        tv_resolution_ratio_value = findViewById(R.id.tv_resolution_ratio_value);
        tv_definition_value = findViewById(R.id.tv_definition_value);
        tv_rl_framerate_value = findViewById(R.id.tv_rl_framerate_value);

        LinearLayout ll_back_main = findViewById(R.id.ll_back_main);
        ll_back_main.setOnClickListener(v -> finish());

        // Has to run before any choice row can be clicked, since the click handlers read these
        // lists.
        initSettingParames();

        findViewById(R.id.rl_screen_quality).setOnClickListener(view -> {

            ArrayList<String> strings = new ArrayList<>();
            CastScreenConfig castScreenConfig = businessServiceBind.getCastScreenConfig();
            MirroringModeType mirroringModeType = castScreenConfig.getVideoMode();
            // itemIndex stays 0 when the current value matches no entry, so the dialog then opens
            // on the first option.
            int itemIndex = 0;

            for (int i = 0; i < screenQualityList.size(); i++) {

                MirroringModeType mode = screenQualityList.get(i);

                strings.add(screenQualityList.get(i).value);

                // Comparing enum constants with == is exact, so the current mode is always found
                // when it is one of values().
                if (mirroringModeType == mode) {
                    itemIndex = i;
                }
            }

            LoopChoiceDialog loopChoiceDialog = new LoopChoiceDialog(this, strings, itemIndex);
            // The listener receives a position in strings. Because strings was built in the same
            // order as screenQualityList, that position selects the matching mode.
            loopChoiceDialog.setmOnLoopViewListener(index -> {
                Toast.makeText(SettingsActivity.this, "选中内容：" + screenQualityList.get(index).value, Toast.LENGTH_SHORT).show();

                castScreenConfig.updateMirroringModeType(screenQualityList.get(index));

                updateVideoConfig();
            });

            loopChoiceDialog.show();
        });

        findViewById(R.id.rl_resolution_ratio).setOnClickListener(view -> {

            ArrayList<String> strings = new ArrayList<>();
            CastScreenConfig castScreenConfig = businessServiceBind.getCastScreenConfig();
            Resolution resolution = castScreenConfig.getVideoConfig().getResolution();
            int itemIndex = 0;

            for (int i = 0; i < resolutionList.size(); i++) {

                Resolution option = resolutionList.get(i);

                strings.add(option.getName());

                // Resolutions are compared by reference, so the current one is preselected only
                // when the config holds the very object stored in resolutionList. An equal but
                // distinct object leaves itemIndex at 0.
                if (option == resolution) {
                    itemIndex = i;
                }
            }

            LoopChoiceDialog loopChoiceDialog = new LoopChoiceDialog(this, strings, itemIndex);
            loopChoiceDialog.setmOnLoopViewListener(index -> {
                Toast.makeText(SettingsActivity.this, "选中内容：" + resolutionList.get(index).getName(), Toast.LENGTH_SHORT).show();
                castScreenConfig.updateVideoResolution(resolutionList.get(index));

                updateVideoConfig();
            });

            loopChoiceDialog.show();
        });

        findViewById(R.id.rl_definition).setOnClickListener(view -> {
            ArrayList<String> strings = new ArrayList<>();
            CastScreenConfig castScreenConfig = businessServiceBind.getCastScreenConfig();
            ClarityType definition = castScreenConfig.getVideoConfig().getClarity();
            int itemIndex = 0;

            for (int i = 0; i < definitionList.size(); i++) {

                ClarityType clarityType = definitionList.get(i);

                strings.add(clarityType.name);

                if (clarityType == definition) {
                    itemIndex = i;
                }
            }

            LoopChoiceDialog loopChoiceDialog = new LoopChoiceDialog(this, strings, itemIndex);
            loopChoiceDialog.setmOnLoopViewListener(index -> {
                Toast.makeText(SettingsActivity.this, "选中内容：" + definitionList.get(index).name, Toast.LENGTH_SHORT).show();

                castScreenConfig.updateClarity(definitionList.get(index));

                updateVideoConfig();
            });

            loopChoiceDialog.show();
        });

        findViewById(R.id.rl_framerate).setOnClickListener(view -> {
            ArrayList<String> strings = new ArrayList<>();
            CastScreenConfig castScreenConfig = businessServiceBind.getCastScreenConfig();
            FpsType frameRate = castScreenConfig.getVideoConfig().getFps();
            int itemIndex = 0;

            for (int i = 0; i < frameRateList.size(); i++) {

                FpsType fpsType = frameRateList.get(i);

                // Frame rates are listed by their numeric value; an FpsType whose value is 30
                // appears as "30".
                strings.add(String.valueOf(fpsType.value));

                if (fpsType == frameRate) {
                    itemIndex = i;
                }
            }

            LoopChoiceDialog loopChoiceDialog = new LoopChoiceDialog(this, strings, itemIndex);
            // Unlike the other three rows, this listener shows no toast. It only stores the pick
            // and refreshes the labels.
            loopChoiceDialog.setmOnLoopViewListener(new LoopChoiceDialog.onLoopViewListener() {
                @Override
                public void onItemSelected(int index) {

                    castScreenConfig.updateFps(frameRateList.get(index));

                    updateVideoConfig();
                }
            });

            loopChoiceDialog.show();
        });

        findViewById(R.id.rl_got_accessibblity_service).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, AccessibilityServiceActivity.class));
            }
        });


        // Opens the same permission status screen that the privacy menu links to.
        findViewById(R.id.rl_goto_right_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, RightsListControlActivity.class));
            }
        });
    }

    /**
     * Reads the state back from CastScreenConfig instead of using the picked item. The labels
     * therefore show what the config holds after each update call.
     */
    private void updateVideoConfig() {
        CastScreenConfig castScreenConfig = businessServiceBind.getCastScreenConfig();

        MirroringModeType mirroringModeType = castScreenConfig.getVideoMode();
        VideoConfig videoConfig = castScreenConfig.getVideoConfig();

        tv_screen_quality_value.setText(mirroringModeType.value);
        tv_resolution_ratio_value.setText(videoConfig.getResolution().getName());
        tv_definition_value.setText(videoConfig.getClarity().name);
        tv_rl_framerate_value.setText(String.valueOf(videoConfig.getFps().value));
    }

    private void initSettingParames() {

        // Arrays.asList returns fixed-size lists backed by the values() arrays; this class only
        // reads them.
        screenQualityList = Arrays.asList(MirroringModeType.values());

        definitionList = Arrays.asList(ClarityType.values());

        frameRateList = Arrays.asList(FpsType.values());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }
}
