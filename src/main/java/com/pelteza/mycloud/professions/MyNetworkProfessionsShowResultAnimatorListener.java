/*
 * Animator listener for opening one search result. At start it fills the header: a title from the
 * user or contact name, an avatar from a local photo, a small server photo or a drawn circle
 * image, and a subtitle formatted with the profession keyword. At end it puts the reviews adapter
 * on the detail list, shows a loading message on the first page and has the presenter load that
 * user's reviews.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.CircleImageInfo;
import com.pelteza.models.SearchResult;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.models.UserInfo;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsShowResultAnimatorListener
  implements Animator.AnimatorListener
{
  final MyNetworkProfessionsActivity activity;
  final SearchResult result;
  
  MyNetworkProfessionsShowResultAnimatorListener(MyNetworkProfessionsActivity activity, SearchResult result)
  {
    this.activity = activity;
    this.result = result;
  }
  
  @Override
  public void onAnimationCancel(Animator animator) {}
  
  @Override
  public void onAnimationEnd(Animator animator)
  {
    ViewHelper.setAlpha(this.activity.detailRecyclerView, 1.0F);
    // The message and list container are shown only when resultsPagingRequest is on page 1.
    if (this.activity.resultsPagingRequest.getCurrentPage() == 1)
    {
      this.activity.messageText.setText(TX.getString(2131427560));
      this.activity.listContainer.setVisibility(View.VISIBLE);
    }
    this.activity.detailRecyclerView.setAdapter(this.activity.reviewsAdapter);
    // The scroll listener is removed here; the reviews runnable adds it back only when more pages
    // exist.
    this.activity.detailRecyclerView.removeOnScrollListener(this.activity.scrollListener);
    this.activity.contentLayout.setBackgroundColor(-1);
    // The presenter needs the user id set before loadNextPage, so the page it loads is for this
    // result.
    this.activity.presenter.setUserId(this.result.id);
    this.activity.presenter.loadNextPage();
    this.activity.skipAnimation = false;
  }
  
  @Override
  public void onAnimationRepeat(Animator animator) {}
  
  @Override
  public void onAnimationStart(Animator animator)
  {
    UserInfo userInfo = this.result.userInfo;
    // Users found in contacts show the result's user name. Otherwise a non-empty contactName wins,
    // with the user name as the fallback.
    if (userInfo.foundInContacts) {
      this.activity.titleLabel.setText(this.result.getUserName());
    } else if (!TextUtils.isEmpty(userInfo.contactName)) {
      this.activity.titleLabel.setText(userInfo.contactName);
    } else {
      this.activity.titleLabel.setText(this.result.getUserName());
    }
    ((GenericDraweeHierarchy)this.activity.profileImage.getHierarchy()).reset();
    UserAvatarInfo avatarInfo = this.activity.getApp().getAvatarInfo(userInfo.contactId);
    // Order of preference: local photo, then small server photo, then a circle image sized 48 dp
    // converted to pixels. If that image is null, the view stays in its reset state.
    if (avatarInfo.shouldDisplayLocal())
    {
      this.activity.profileImage.setImageURI(avatarInfo.getLocalPhotoUri());
    }
    else if (avatarInfo.hasPhoto())
    {
      this.activity.profileImage.setImageURI(avatarInfo.getSmallPhotoUri());
    }
    else
    {
      Bitmap image = CircleImageInfo.getImage(Utils.dpToPx(this.activity, 48), userInfo);
      if (image != null) {
        this.activity.profileImage.setImageBitmap(image);
      }
    }
    // The localized format string receives the profession keyword as its only argument.
    String subtitle = String.format(TX.getString(2131427790), new Object[] { this.result.getProfessionKeyword() });
    this.activity.subtitleLabel.setText(subtitle);
    this.activity.backButtonContainer.setVisibility(View.VISIBLE);
  }
}
