/*
 * Counts calls in shared preferences and, on selected counts, asks the Play review API for a
 * review flow and launches it on the given Activity. getRateCnt bumps and stores the count on
 * every call, and checkRate uses the new value to decide.
 */
package com.calretix.FolderMusic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class CRate {

	/**
	 * Last count read by checkRate, shared as a static.
	 */
	public static int rateCnt = 0;

	@SuppressWarnings("unused")
	static void checkRate(Context context) {
		rateCnt = getRateCnt(context);
		// 7회째, 그 이후에는 20의 배수마다 리뷰 요청
		if(rateCnt >= 7 && (rateCnt <= 7 || rateCnt % 20 <= 0)) {
			ReviewManager reviewManager = ReviewManagerFactory.create(context);
			Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
			// The review UI is launched only if fetching ReviewInfo succeeded; failures are
			// ignored.
			reviewInfoTask.addOnCompleteListener(task -> {
				if(task.isSuccessful()) {
					ReviewInfo reviewInfo = task.getResult();
					Task<Void> flowTask = reviewManager.launchReviewFlow((Activity) context, reviewInfo);
					flowTask.addOnCompleteListener(reviewTask -> {
					});
				}
			});
		}
	}

	/**
	 * Reads, increments and writes back in one call, so the first call returns 1 and each call
	 * adds one.
	 */
	public static int getRateCnt(Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int activityCount = sharedPreferences.getInt("activityCount", 0);
		// Increment the activity count
		activityCount++;
		// Store the updated count back in shared preferences
		sharedPreferences.edit().putInt("activityCount", activityCount).apply();
		return activityCount;
	}

}
