/*
 * Runs one of two deferred actions on a target object, chosen by an int mode. Mode 0 starts a
 * MediaCodec. Any other mode builds and starts a six-step tap-target tour on a HomeActivity's
 * action views, then records that the tour was shown. The constructor takes no care over types, so
 * the caller must pair each mode with a target of the matching class.
 */
package app.codec;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaCodec;

import net.brirotix.android.R;
import net.brirotix.android.activities.HomeActivity;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

public final class MultiTaskRunnable implements Runnable {
    /**
     * 0 starts the codec and any other value runs the tour; a target of the wrong class makes run
     * throw ClassCastException at its cast.
     */
    public final int mode;
    public final Object target;

    public MultiTaskRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode 0 returns right after start, so codec starting never reaches the tour or preference
        // code.
        switch (mode) {
            case 0:
                ((MediaCodec) target).start();
                return;
            default:
                HomeActivity home = (HomeActivity) target;

                // Both fonts are loaded from the app's assets on every run; createFromAsset throws
                // if a file is missing, before any step is built.
                Typeface mTypefaceNormal =
                        Typeface.createFromAsset(home.getAssets(), "fonts/sans_normal.ttf");
                Typeface mTypefaceBold =
                        Typeface.createFromAsset(home.getAssets(), "fonts/sans_bold.ttf");

                // The array holds exactly six slots, one per step below; adding a step means
                // enlarging it, or the assignment throws ArrayIndexOutOfBoundsException.
                TapTargetSequence tasks = new TapTargetSequence(home);
                TapTarget[] tourSteps = new TapTarget[6];

                // Each step highlights the view with the given id in the activity's current
                // layout, with a Persian title and description; the view must be laid out when the
                // tour starts.
                TapTarget motivationalStep = TapTarget.forView(
                        home.findViewById(R.id.action_motivational),
                        "مطالب انگیزشی",
                        "در این بخش می توانید از مطالب انگیزشی اعم از جملات تاکیدی و... استفاده نمایید"
                );
                // Each step sets its dim colour before its alpha and all other styling after it;
                // new steps follow the same order.
                motivationalStep.dimColor(R.color.colorBlack);
                // An alpha of 0.96 leaves the outer circle almost opaque over the dimmed screen.
                motivationalStep.outerCircleAlpha(0.96f);
                motivationalStep.outerCircleColor(R.color.colorPrimary);
                motivationalStep.titleTextColor(R.color.colorWhite);
                motivationalStep.descriptionTextColor(R.color.colorWhite);
                motivationalStep.targetCircleColor(R.color.colorWhite);
                // Title and description sizes, 20 and 16, are scaled pixels as TapTarget takes
                // them.
                motivationalStep.titleTextSize(20);
                motivationalStep.descriptionTextSize(16);
                motivationalStep.titleTypeface(mTypefaceBold);
                motivationalStep.descriptionTypeface(mTypefaceNormal);
                // Cancelable lets a tap outside the circle dismiss the step; tintTarget false
                // keeps the target view's own colours.
                motivationalStep.cancelable(true);
                motivationalStep.tintTarget(false);
                // The array index sets display order, so this step is shown first.
                tourSteps[0] = motivationalStep;

                TapTarget challengeStep = TapTarget.forView(
                        home.findViewById(R.id.action_challenge),
                        "چالش ها",
                        "موفقیت نیاز به تمرین و آماده سازی ذهنتان دارد، در این قسمت می توانید با انجام تمارین چالش ها، زندگیتان را متحول کنید"
                );
                challengeStep.dimColor(R.color.colorBlack);
                challengeStep.outerCircleAlpha(0.96f);
                challengeStep.outerCircleColor(R.color.colorPrimary);
                challengeStep.titleTextColor(R.color.colorWhite);
                challengeStep.descriptionTextColor(R.color.colorWhite);
                challengeStep.targetCircleColor(R.color.colorWhite);
                challengeStep.titleTextSize(20);
                challengeStep.descriptionTextSize(16);
                challengeStep.titleTypeface(mTypefaceBold);
                challengeStep.descriptionTypeface(mTypefaceNormal);
                challengeStep.cancelable(true);
                challengeStep.tintTarget(false);
                // Shown second, after the motivational step.
                tourSteps[1] = challengeStep;

                TapTarget plannerStep = TapTarget.forView(
                        home.findViewById(R.id.action_planner),
                        "پلنرها",
                        "در این قسمت می توانید روزانه با برنامه ریزی و شکرگزاری مداوم، گامی موثر در جهت تحقق اهدافتان بردارید"
                );
                plannerStep.dimColor(R.color.colorBlack);
                plannerStep.outerCircleAlpha(0.96f);
                plannerStep.outerCircleColor(R.color.colorPrimary);
                plannerStep.titleTextColor(R.color.colorWhite);
                plannerStep.descriptionTextColor(R.color.colorWhite);
                plannerStep.targetCircleColor(R.color.colorWhite);
                plannerStep.titleTextSize(20);
                plannerStep.descriptionTextSize(16);
                plannerStep.titleTypeface(mTypefaceBold);
                plannerStep.descriptionTypeface(mTypefaceNormal);
                plannerStep.cancelable(true);
                plannerStep.tintTarget(false);
                // Third in the tour.
                tourSteps[2] = plannerStep;

                TapTarget meditationStep = TapTarget.forView(
                        home.findViewById(R.id.action_meditation),
                        "مدیتیشن",
                        "در این قسمت می توانید از مراقبه هایی که توسط اساتید مجرب طراحی شده اند، استفاده کرده و ذهنتان را آرام و پاکسازی کنید"
                );
                meditationStep.dimColor(R.color.colorBlack);
                meditationStep.outerCircleAlpha(0.96f);
                meditationStep.outerCircleColor(R.color.colorPrimary);
                meditationStep.titleTextColor(R.color.colorWhite);
                meditationStep.descriptionTextColor(R.color.colorWhite);
                meditationStep.targetCircleColor(R.color.colorWhite);
                meditationStep.titleTextSize(20);
                meditationStep.descriptionTextSize(16);
                meditationStep.titleTypeface(mTypefaceBold);
                meditationStep.descriptionTypeface(mTypefaceNormal);
                meditationStep.cancelable(true);
                meditationStep.tintTarget(false);
                // Fourth in the tour.
                tourSteps[3] = meditationStep;

                TapTarget visionBoardStep = TapTarget.forView(
                        home.findViewById(R.id.action_vision_board),
                        "ویژن بردها",
                        "در این قسمت میتوانید رویاهایتان را تصویرسازی کنید و با کمک تابلوی تجسم آرزوها، ضمیر ناخودآگاهتان را فعال نمایید"
                );
                visionBoardStep.dimColor(R.color.colorBlack);
                visionBoardStep.outerCircleAlpha(0.96f);
                visionBoardStep.outerCircleColor(R.color.colorPrimary);
                visionBoardStep.titleTextColor(R.color.colorWhite);
                visionBoardStep.descriptionTextColor(R.color.colorWhite);
                visionBoardStep.targetCircleColor(R.color.colorWhite);
                visionBoardStep.titleTextSize(20);
                visionBoardStep.descriptionTextSize(16);
                visionBoardStep.titleTypeface(mTypefaceBold);
                visionBoardStep.descriptionTypeface(mTypefaceNormal);
                visionBoardStep.cancelable(true);
                visionBoardStep.tintTarget(false);
                // Fifth in the tour.
                tourSteps[4] = visionBoardStep;

                // The last step points at the hamburger menu image rather than an action item.
                TapTarget menuStep = TapTarget.forView(
                        home.findViewById(R.id.imgHamburgerMenu),
                        "منو برنامه",
                        "مواردی همانند خرید اشتراک، تنظیمات، اعتبار رایگان، فروشگاه و نمایندگان فروش در سراسر ایران (جهت خرید پلنر های برنامه ریزی و شکرگزاری)، و... از این منو قابل رویت هستند"
                );
                menuStep.dimColor(R.color.colorBlack);
                menuStep.outerCircleAlpha(0.96f);
                menuStep.outerCircleColor(R.color.colorPrimary);
                menuStep.titleTextColor(R.color.colorWhite);
                menuStep.descriptionTextColor(R.color.colorWhite);
                menuStep.targetCircleColor(R.color.colorWhite);
                menuStep.titleTextSize(20);
                menuStep.descriptionTextSize(16);
                menuStep.titleTypeface(mTypefaceBold);
                menuStep.descriptionTypeface(mTypefaceNormal);
                menuStep.cancelable(true);
                menuStep.tintTarget(false);
                tourSteps[5] = menuStep;

                // call it one after another
                tasks.targets(tourSteps);
                // The sequence shows the targets one at a time in array order, starting with index
                // 0.
                tasks.start();

                // save the "tour" has been viewed/finished
                SharedPreferences.Editor editor = home.getSharedPreferences(
                        home.getPackageName() + "_preferences", 0).edit();
                editor.apply();
                // The flag is written right after start is called, before the user steps through,
                // so it is stored even if the user cancels the tour.
                editor.putBoolean("main_tour_shown", true);
                // commit writes synchronously and returns whether it succeeded; that result is not
                // checked here.
                editor.commit();
                editor.apply();
                return;
        }
    }
}
