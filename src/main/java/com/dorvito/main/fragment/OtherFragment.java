package com.dorvito.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.BasicManager;
import com.dorvito.basic.PlateItem;
import com.dorvito.function.card.BlCardActivity;
import com.dorvito.function.center.CenterDataActivity;
import com.dorvito.function.chat.CenterChatActivity;
import com.dorvito.function.group.MyGroupActivity;
import com.dorvito.function.photos.EditGalleryActivity;
import com.dorvito.function.principle.BlRuleActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;

/**
 * Tab 5, the "Other" plate: entries for the plates of this page that have screens (the sharing
 * feed, the card, the principle) and for the screens nothing else starts: base data, my group, the
 * center chat and the story gallery. An entry whose plate
 * is locked opens only for role 10 or a user holding that module, as MainActivity gates its tabs.
 * The sharing feed is shown below the entries; its entry shows and hides it.
 */
public class OtherFragment extends BaseFragment implements View.OnClickListener {

	private SharingFragment sharing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other, container, false);
		setEntry(view, R.id.tv_other_share, "share");
		setEntry(view, R.id.tv_other_card, "bolaaw_card");
		setEntry(view, R.id.tv_other_rule, "bolaaw_rules");
		setEntry(view, R.id.tv_other_center_data, "basic_information");
		setEntry(view, R.id.tv_other_group, "my_group");
		setEntry(view, R.id.tv_other_center_chat, "title_activity_match");
		setEntry(view, R.id.tv_other_gallery, "gallery");
		return view;
	}

	private void setEntry(View view, int id, String name) {
		TextView entry = (TextView) view.findViewById(id);
		entry.setText(Utils.getAppString(name));
		entry.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_other_share:
			if (isPlateOpen(PlateItem.PLATE_SHARE)) {
				toggleSharing();
			}
			break;
		case R.id.tv_other_card:
			if (isPlateOpen(PlateItem.PLATE_CARD)) {
				startActivity(new Intent(mActivity, BlCardActivity.class));
			}
			break;
		case R.id.tv_other_rule:
			if (isPlateOpen(PlateItem.PLATE_DORVITO)) {
				startActivity(new Intent(mActivity, BlRuleActivity.class));
			}
			break;
		case R.id.tv_other_center_data:
			startActivity(new Intent(mActivity, CenterDataActivity.class));
			break;
		case R.id.tv_other_group:
			startActivity(new Intent(mActivity, MyGroupActivity.class));
			break;
		case R.id.tv_other_center_chat:
			startActivity(new Intent(mActivity, CenterChatActivity.class));
			break;
		case R.id.tv_other_gallery:
			startActivity(new Intent(mActivity, EditGalleryActivity.class).putExtra("photo_type", "0"));
			break;
		default:
			break;
		}
	}

	/**
	 * False, with the "account_module" toast, when the plate is locked and the user is neither
	 * role 10 nor holds its module.
	 */
	private boolean isPlateOpen(String plate) {
		if (BasicManager.getInstance().isPlateOpenLock(plate)) {
			User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
			if ((user == null || user.roleid != 10) && !UserDAO.getInstance().checkModule(plate)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("account_module"));
				return false;
			}
		}
		return true;
	}

	private void toggleSharing() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (sharing == null) {
			sharing = new SharingFragment();
			transaction.add(R.id.fl_other_share, sharing);
		} else if (sharing.isHidden()) {
			transaction.show(sharing);
		} else {
			transaction.hide(sharing);
		}
		transaction.commitAllowingStateLoss();
	}
}
