/*
 * Loads the user's profile from the server, binds it to the view, and lets each field be edited.
 * Most fields open an editor activity whose result comes back through onActivityResult. Sex and
 * birthday are sent to the server directly from a dialog or a date picker. Every change is applied
 * to the cached user, the view and UserManager. The user field is set only by a successful
 * loadUserData, and the edit methods and onActivityResult dereference it, so that load has to
 * succeed first.
 */
package com.evrolio.android.profile.presenter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.event.user.UserNameChangedEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.user.UserInfoView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.verify.view.UserDataContract;
import com.evrolio.android.ui.activity.EditIndustryActivity;
import com.evrolio.android.ui.activity.EditNicknameActivity;
import com.evrolio.android.ui.activity.EditSkillActivity;
import com.evrolio.android.ui.activity.EditUserCityActivity;
import com.evrolio.android.ui.activity.EditUserEmailActivity;
import com.evrolio.android.ui.activity.UserAvatarActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

public class UserInfoPresenterImpl implements UserDataContract{

    private UserInfoView view;
    /**
     * Profile copy that the editors read from and write back to. It is null until loadUserData
     * succeeds.
     */
    private User user;
   public UserInfoPresenterImpl(UserInfoView view){
        this.view = view;
    }

   @Override
    public void loadUserData(){
        view.showGetDataLoading();
        // A result whose type flag is true is stored and bound. A failed result shows its message
        // and the fail state. A null result does neither. A transport error reaches onError
        // instead.
        HttpManager.getInstance().getApiManagerProxy().getUserDataV2().subscribe(new LifecycleSubscriber(view.getBaseActivity()){
            public void handleUserData(BaseResult<User> onResult){
                super.onNext(onResult);
                if( onResult != null && onResult.isType()) {
                    user = onResult.getData();
                    UserManager.getInstance().updateUserInfo(user);
                    view.bindData(user);
                }else if(onResult != null){
                    view.showToast(onResult.getMsg());
                    view.showGetDataFail();
                }
            }

            @Override
            public void onNext(Object o) {
                handleUserData((BaseResult<User>) o);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showGetDataFail();
            }
        });
    }

   /**
    * Request codes: 275 nickname, 276 skill, 277 industry, 278 city, 279 age group, 281 email. The
    * avatar code 280 falls through untouched, and a null data intent is ignored.
    */
   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(data!= null) {
            if (requestCode == 276) {
                String resultSkill = data.getStringExtra("skill");
                user.setSkill(resultSkill);
                view.updateUserSkill(resultSkill);
                UserManager.getInstance().saveSkill(resultSkill);
            } else if (requestCode == 275) {
                String nickname = data.getStringExtra("nickname");
                user.setNickname(nickname);
                view.updateUserNickname(nickname);
                UserManager.getInstance().saveNickname(nickname);
                // Other screens learn of the new nickname through this event.
                EventBus.getDefault().post(new UserNameChangedEvent(nickname));
            } else if (requestCode == 277) {
                Industry industry = data.getParcelableExtra("industry");
                user.setIndustry(industry);
                UserManager.getInstance().saveIndustry(industry);
                // Industry alone is followed by an explicit save after its setter.
                UserManager.getInstance().save();
                view.updateUserIndustry(industry.getName());
            } else if (requestCode == 278) {

                Region city = data.getParcelableExtra("city");
                view.updateUserCity(city.getInfo());
                // City changes update the view and UserManager but not the user field.
                UserManager.getInstance().updateRegion(city);
            } else if (requestCode == 279) {
                String ageGroup = data.getStringExtra("age_group");
                user.setBirthday(ageGroup);
                view.updateUserAgeGroup(ageGroup + "");
                UserManager.getInstance().saveBirthday(ageGroup);
            }else if(requestCode == 281){
                String email = data.getStringExtra("EMAIL");
                user.setEmail(email);
                view.updateUserEmail(email);
                UserManager.getInstance().setEmail(email);
            }
        }
    }

    @Override
    public void changeAvatar(){
       // The result returns under request code 280, which onActivityResult does not handle.
       UserAvatarActivity.startForResult(view.getBaseActivity(), user.getFace(), 280);
   }

    @Override
   public void showSexDialog() {
        createSexDialog().show();
   }

    @Override
    public void editSkill(){
        EditSkillActivity.startForResult(view.getBaseActivity(), user.getSkill(), 276);
    }

    @Override
    public void editIndustry() {
        // -1 is passed when the user has no industry yet.
        int industryId = -1;
        if (user.getIndustry() != null) {
            industryId = user.getIndustry().getIndustry_id();
        }
        EditIndustryActivity.startForResult(view.getBaseActivity(), 1, industryId, 277);
    }

    @Override
    public void editCity() {
        int regionId = -1;
        if (user.getRegion() != null) {
            regionId = user.getRegion().getRegion_id();
        }
        EditUserCityActivity.startForResult(view.getBaseActivity(), regionId, 278);
    }

    @Override
    public void pickBirthday() {
        cn.qqtheme.framework.picker.DatePicker pw = new cn.qqtheme.framework.picker.DatePicker(view.getBaseActivity());
        Calendar calendar = Calendar.getInstance();
        // The picker range runs from 2000-01-01 to today. Calendar.MONTH is zero-based, so 1 is
        // added; for example March gives 2 + 1 = 3.
        pw.setRangeStart(2000, 1, 1);
        pw.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        pw.setOnDatePickListener(new cn.qqtheme.framework.picker.DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Joins the picker strings as given. For example, values 2001, 05 and 09 give
                // "2001-05-09".
                String time = year + "-" + month + "-" + day;
                updateBirthday(time);
                Logger.debug("choose_date", "year=" + year + ",month=" + month + ",day=" + day);
                // The view shows the new date at once, before the server replies to
                // updateBirthday.
                view.updateUserAgeGroup(time);
            }
        });
        pw.show();
    }

    @Override
    public void editNickname() {
        EditNicknameActivity.startForResult(view.getBaseActivity(), user.getNickname(), 275);
    }

    @Override
    public void editEmail() {
        EditUserEmailActivity.startForResult(view.getBaseActivity(), user.getEmail(), 281);
    }

    @Override
    public void loadFaceFromCache() {
        // Replaces the face URL with the one UserManager holds, for example after the avatar
        // screen has saved a new one.
        user.setFace(UserManager.getInstance().getFace());
	}

    private void updateSex(final String sex) {
        view.showLoading();
        JsonObject userJson = new JsonObject();
        userJson.addProperty("", sex);
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(userJson).subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                view.dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }

            @Override
            public void onNext(Object o) {
                handleSexUpdated((BaseResult) o);
            }

            // Runs for every result delivered, whatever its type flag, and then updates the user,
            // the view and the stored sex.
            public void handleSexUpdated(BaseResult onResult) {
                super.onNext(onResult);
                user.setSex(sex);
                // Any value other than "female" shows the male label.
                if("female".equals(sex)){
                    view.updateUserSex( R.string.sex_female);
                }else{
                    view.updateUserSex( R.string.sex_male);
                }
                UserManager.getInstance().saveSex(sex);
            }
        });
    }

    private void updateBirthday(final String birthday) {
        view.showLoading();
        JsonObject userJson = new JsonObject();
        userJson.addProperty("birthday", birthday);
        HttpManager.getInstance().getApiManagerProxy().updateUserDataV2(userJson).subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                view.dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissLoading();
            }

            @Override
            public void onNext(Object o) {
                handleBirthdayUpdated((BaseResult) o);
            }

            public void handleBirthdayUpdated(BaseResult onResult) {
                super.onNext(onResult);
                // The user field and the stored birthday change only after the server answers,
                // while the view was already updated by pickBirthday.
                user.setBirthday(birthday);
                UserManager.getInstance().saveBirthday(birthday);
            }
        });
    }

    /**
     * Each option sends its value through updateSex and closes the dialog straight away, without
     * waiting for the server.
     */
    private Dialog createSexDialog() {
        final Dialog dialog = new Dialog(view.getBaseActivity(), R.style.dialog);
        dialog.setContentView(R.layout.change_sex_dialog);
        UiUtils.setupTransparentDialog(dialog);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        View maleView = dialog.findViewById(R.id.change_sex_male);
        View femaleView = dialog.findViewById(R.id.change_sex_female);
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSex("male");
                dialog.dismiss();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSex("female");
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
