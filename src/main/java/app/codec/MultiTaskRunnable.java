package app.codec;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaCodec;

import java.util.Collections;

import net.brirotix.android.R;
import net.brirotix.android.activities.HomeActivity;
import tour.TourController;
import tour.TourStep;
import tour.TourStepView;

/**
 * Runnable that does one of two unrelated jobs, picked by mode: start a MediaCodec, or show the
 * home screen tour.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int mode;
    public final Object target;

    /**
     * Parameter names are swapped relative to the fields: the first argument is stored as target
     * and the second as mode.
     */
    public MultiTaskRunnable(Object codec, int target) {
        this.mode = target;
        this.target = codec;
    }

    @Override
    public final void run() {
        // Mode 0 needs target to be a MediaCodec; any other value needs a HomeActivity, otherwise
        // the cast throws ClassCastException.
        switch (mode) {
            case 0:
                ((MediaCodec) target).start();
                return;
            default:
                HomeActivity home = (HomeActivity) target;
                HomeActivity homeInstance = HomeActivity.instance;

                // Both typefaces are loaded once and shared by all six steps rather than loaded
                // per step.
                Typeface mTypefaceNormal =
                        Typeface.createFromAsset(home.getAssets(), "fonts/sans_normal.ttf");
                Typeface mTypefaceBold =
                        Typeface.createFromAsset(home.getAssets(), "fonts/sans_bold.ttf");

                TourController tasks = new TourController(home);
                // The array length must equal the number of steps filled in below; an unfilled
                // slot would be added to the tour as null.
                TourStep[] tourSteps = new TourStep[6];

                // findViewById returns null when the id is not in the activity's current layout;
                // that null is passed straight to the step.
                TourStep motivationalStep = new TourStepView(
                        home.findViewById(R.id.action_motivational),
                        "مطالب انگیزشی",
                        "در این بخش می توانید از مطالب انگیزشی اعم از جملات تاکیدی و... استفاده نمایید"
                );
                // Each step sets backgroundColor before initialize() and all other styling after
                // it; new steps follow the same order.
                motivationalStep.backgroundColor = R.color.colorBlack;
                motivationalStep.initialize();
                motivationalStep.circleColor = R.color.colorPrimary;
                motivationalStep.titleColor = R.color.colorWhite;
                motivationalStep.descriptionColor = R.color.colorWhite;
                motivationalStep.buttonColor = R.color.colorWhite;
                // Sizes 20 and 16 are repeated for every step; change all six together to keep the
                // tour uniform.
                motivationalStep.titleSize = 20;
                motivationalStep.descriptionSize = 16;
                motivationalStep.setTitleTypeface(mTypefaceBold);
                motivationalStep.setDescriptionTypeface(mTypefaceNormal);
                motivationalStep.cancelable = true;
                motivationalStep.showHint = false;
                tourSteps[0] = motivationalStep;

                TourStep challengeStep = new TourStepView(
                        home.findViewById(R.id.action_challenge),
                        "چالش ها",
                        "موفقیت نیاز به تمرین و آماده سازی ذهنتان دارد، در این قسمت می توانید با انجام تمارین چالش ها، زندگیتان را متحول کنید"
                );
                challengeStep.backgroundColor = R.color.colorBlack;
                challengeStep.initialize();
                challengeStep.circleColor = R.color.colorPrimary;
                challengeStep.titleColor = R.color.colorWhite;
                challengeStep.descriptionColor = R.color.colorWhite;
                challengeStep.buttonColor = R.color.colorWhite;
                challengeStep.titleSize = 20;
                challengeStep.descriptionSize = 16;
                challengeStep.setTitleTypeface(mTypefaceBold);
                challengeStep.setDescriptionTypeface(mTypefaceNormal);
                challengeStep.cancelable = true;
                challengeStep.showHint = false;
                tourSteps[1] = challengeStep;

                TourStep plannerStep = new TourStepView(
                        home.findViewById(R.id.action_planner),
                        "پلنرها",
                        "در این قسمت می توانید روزانه با برنامه ریزی و شکرگزاری مداوم، گامی موثر در جهت تحقق اهدافتان بردارید"
                );
                plannerStep.backgroundColor = R.color.colorBlack;
                plannerStep.initialize();
                plannerStep.circleColor = R.color.colorPrimary;
                plannerStep.titleColor = R.color.colorWhite;
                plannerStep.descriptionColor = R.color.colorWhite;
                plannerStep.buttonColor = R.color.colorWhite;
                plannerStep.titleSize = 20;
                plannerStep.descriptionSize = 16;
                plannerStep.setTitleTypeface(mTypefaceBold);
                plannerStep.setDescriptionTypeface(mTypefaceNormal);
                plannerStep.cancelable = true;
                plannerStep.showHint = false;
                tourSteps[2] = plannerStep;

                TourStep meditationStep = new TourStepView(
                        home.findViewById(R.id.action_meditation),
                        "مدیتیشن",
                        "در این قسمت می توانید از مراقبه هایی که توسط اساتید مجرب طراحی شده اند، استفاده کرده و ذهنتان را آرام و پاکسازی کنید"
                );
                meditationStep.backgroundColor = R.color.colorBlack;
                meditationStep.initialize();
                meditationStep.circleColor = R.color.colorPrimary;
                meditationStep.titleColor = R.color.colorWhite;
                meditationStep.descriptionColor = R.color.colorWhite;
                meditationStep.buttonColor = R.color.colorWhite;
                meditationStep.titleSize = 20;
                meditationStep.descriptionSize = 16;
                meditationStep.setTitleTypeface(mTypefaceBold);
                meditationStep.setDescriptionTypeface(mTypefaceNormal);
                meditationStep.cancelable = true;
                meditationStep.showHint = false;
                tourSteps[3] = meditationStep;

                TourStep visionBoardStep = new TourStepView(
                        home.findViewById(R.id.action_vision_board),
                        "ویژن بردها",
                        "در این قسمت میتوانید رویاهایتان را تصویرسازی کنید و با کمک تابلوی تجسم آرزوها، ضمیر ناخودآگاهتان را فعال نمایید"
                );
                visionBoardStep.backgroundColor = R.color.colorBlack;
                visionBoardStep.initialize();
                visionBoardStep.circleColor = R.color.colorPrimary;
                visionBoardStep.titleColor = R.color.colorWhite;
                visionBoardStep.descriptionColor = R.color.colorWhite;
                visionBoardStep.buttonColor = R.color.colorWhite;
                visionBoardStep.titleSize = 20;
                visionBoardStep.descriptionSize = 16;
                visionBoardStep.setTitleTypeface(mTypefaceBold);
                visionBoardStep.setDescriptionTypeface(mTypefaceNormal);
                visionBoardStep.cancelable = true;
                visionBoardStep.showHint = false;
                tourSteps[4] = visionBoardStep;

                TourStep menuStep = new TourStepView(
                        home.findViewById(R.id.imgHamburgerMenu),
                        "منو برنامه",
                        "مواردی همانند خرید اشتراک، تنظیمات، اعتبار رایگان، فروشگاه و نمایندگان فروش در سراسر ایران (جهت خرید پلنر های برنامه ریزی و شکرگزاری)، و... از این منو قابل رویت هستند"
                );
                menuStep.backgroundColor = R.color.colorBlack;
                menuStep.initialize();
                menuStep.circleColor = R.color.colorPrimary;
                menuStep.titleColor = R.color.colorWhite;
                menuStep.descriptionColor = R.color.colorWhite;
                menuStep.buttonColor = R.color.colorWhite;
                menuStep.titleSize = 20;
                menuStep.descriptionSize = 16;
                menuStep.setTitleTypeface(mTypefaceBold);
                menuStep.setDescriptionTypeface(mTypefaceNormal);
                menuStep.cancelable = true;
                menuStep.showHint = false;
                tourSteps[5] = menuStep;

                // call it one after another
                Collections.addAll(tasks.steps, tourSteps);
                // Starts the tour only on the first run that has steps; if it is already started,
                // the new steps are only appended to the list.
                if (!tasks.steps.isEmpty() && !tasks.started) {
                    // started is set before showNext so that any later run skips straight past
                    // this block.
                    tasks.started = true;
                    tasks.showNext();
                }

                // save the "tour" has been viewed/finished
                SharedPreferences.Editor editor = home.getSharedPreferences(
                        home.getPackageName() + "_preferences", 0).edit();
                // Mode 0 is Context.MODE_PRIVATE, and the file name is the one PreferenceManager
                // uses for default preferences. The flag is written as soon as the tour starts,
                // not when the user finishes it.
                editor.apply();
                editor.putBoolean("main_tour_shown", true);
                editor.commit();
                editor.apply();
                return;
        }
    }
}
