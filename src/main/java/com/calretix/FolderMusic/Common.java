/*
 * Static helpers shared across the player: MediaStore file-name lookups, album-art loading, bitmap
 * shrinking, blurring, cropping and colour averaging, cache deletion, media session and
 * notification setup, and device checks. Several methods reach the running service through
 * ListPlay.mThis.mService or MP3Service.mThis and change its lists, session and notification
 * builder directly, so they need that service to exist. The public static fields hold shared state
 * such as cloud mode, the current title and bitmaps, a repeat counter and the text colour chosen
 * by setListPlayTextColor.
 */
package com.calretix.FolderMusic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.Locale;

public class Common {
	/**
	 * When "Y", addArrayListBm stores null placeholders instead of reading album art.
	 */
	public static String cloudYn = "N";
	public static String sTitle = "";
	public static Bitmap playingBitmap;
	public static Bitmap originalBitmap = null;
	public static long titleId;
	public static int cntRepeat1 = 0;
	/**
	 * Overwritten by setListPlayTextColor with white or black on each background change.
	 */
	public static int textColor = Color.WHITE;

	// 파일명 가져오기
	public static String getFileNameFromUri(Context context, String uriString) {
		// Queries every column and reads DISPLAY_NAME from the first row; returns null when there
		// is no cursor or no row.
		Cursor cursor = context.getContentResolver().query(Uri.parse(uriString), null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			@SuppressLint("Range") String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
			cursor.close();
			return fileName;
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}
	public static String getFileNameFromUri2(Context context, Uri uri) {
		String fileName = null;
		String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };

		// Only DISPLAY_NAME is projected, and try-with-resources closes the cursor; the result
		// stays null when no row comes back.
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
				fileName = cursor.getString(columnIndex);
			}
		}

		return fileName;
	}

	public static String[] getFileNameAndIdFromUri(Context context, Uri uri) {
		// Index 0 receives the display name and index 1 the ID as text; both stay null when no row
		// matches.
		String[] fileData = {null, null};
		String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID };

		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
				int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
				fileData[0] = cursor.getString(nameColumnIndex);
				fileData[1] = cursor.getString(idColumnIndex);
			}
		}

		return fileData;
	}

	public static String getFileNameFromUri3(Context context, Uri uri, String selectionArg) {
		String fileName = null;
		String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };
		String selection = MediaStore.MediaColumns.DISPLAY_NAME + " like ? ";
		// The argument is wrapped in % wildcards, so "abc" matches any display name containing
		// abc; only the first matching row's name is returned.
		String[] selectionArgs = { "%" + selectionArg + "%" };

		try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
				fileName = cursor.getString(columnIndex);
			}
		}

		return fileName;
	}

	// drawable 파일을 Bitmap 으로 가져오기
	public static Bitmap getBitmapFromDrawable(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// BitmapDrawable 이면 형변환
		if (drawable instanceof BitmapDrawable) {
			// Non-bitmap drawables, such as vectors, are not rendered; a 1x1 ALPHA_8 placeholder
			// is returned instead.
			return ((BitmapDrawable) drawable).getBitmap();
		} else {
			// 아니면 1x1 빈 비트맵
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
	}

	// 캐쉬 닦기
	public static void clearCache(Context context){
		// Any exception during deletion is printed and swallowed.
		try{ deleteRecursive(context.getCacheDir());}catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * Children are removed before their directory because a non-empty directory cannot be deleted;
	 * the cache root passed in is deleted too once emptied.
	 */
	private static void deleteRecursive(File file){
		if(file.isDirectory()){
			for (File child : file.listFiles()) deleteRecursive(child);
		}
		file.delete();
	}

	//스마트폰 내부의 음악의 앨범 이미지
	public static void addArrayListBm(Cursor cursor) {
		// Each call adds exactly one entry to both arrListBm and arrListUri, keeping their indices
		// aligned.
		if(ListPlay.mThis.mService == null) {
			return;
		}
		if(cloudYn.equals("Y")) {
			ListPlay.mThis.mService.arrListBm.add(null);
			ListPlay.mThis.mService.arrListUri.add(null);
		} else {
			// Column 2 of the caller's cursor must hold the album ID.
			long albumId = cursor.getLong(2);
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			// The album ID is appended as the last path segment of the album-art base URI.
			Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
			// The URI is stored before decoding, so a failed decode still adds a null bitmap and
			// both lists stay the same length.
			ListPlay.mThis.mService.arrListUri.add(albumArtUri);
			Bitmap bitmap = null;
			try {
				bitmap = decodeUri(ListPlay.mThis, albumArtUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ListPlay.mThis.mService.arrListBm.add(bitmap);
		}
	}

	// 비트맵 사이즈 줄이기
	public static Bitmap compressBitmap(Bitmap originalBitmap) {
		if (originalBitmap == null) {
			return null;
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 50 drops alpha and detail; the bytes are decoded back into a new bitmap.
		originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		byte[] byteArray = stream.toByteArray();

		// 압축 항목을 비트맵으로 가져오기
		Bitmap compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		// The input is recycled unless it is the very object returned, so callers must not use the
		// bitmap they passed in afterwards.
		if (compressedBitmap != originalBitmap) {
			originalBitmap.recycle();
		}

		return compressedBitmap;
	}
	// 비트맵 리사이징
	public static Bitmap resizeBitmap(Bitmap originalBitmap) {
		if (originalBitmap != null) {
			int downsampleRatio = 8; // 축소 비율

			// Bitmap 크기 감소 (downsampling)
			int width = originalBitmap.getWidth() / downsampleRatio;
			int height = originalBitmap.getHeight() / downsampleRatio;
			originalBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);

			return originalBitmap;
		} else {
			return originalBitmap;
		}
	}

	public static Bitmap decodeUri(Context context, Uri selectedImage) throws FileNotFoundException {
		int scale = 8;

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// inSampleSize 8 decodes about one eighth of each side, e.g. 800x800 art comes back as
		// 100x100.
		o2.inSampleSize = scale;
		try (InputStream in = context.getContentResolver().openInputStream(selectedImage)) {
			return BitmapFactory.decodeStream(in, null, o2);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setMediaSession() {
		// Rebuilds the session's playback state and the notification style from the current
		// player; does nothing unless ListPlay.mThis and its service exist.
		if(ListPlay.mThis!=null && ListPlay.mThis.mService!=null) {
			ListPlay.mThis.mService.playbackStateBuilder = new PlaybackStateCompat.Builder();
			ListPlay.mThis.mService.mediaStyle = new MediaStyle();
			// The state is read through MP3Service.mThis, so that instance must also be set.
			int playbackState = MP3Service.mThis.playbackState;
			long currentTime = 0;
			// Position stays 0 when there is no player or reading it throws.
			try {
				if(ListPlay.mThis.mService.mediaPlayer != null) {
					currentTime = ListPlay.mThis.mService.mediaPlayer.getCurrentPosition();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Speed 1 marks normal-rate playback.
			ListPlay.mThis.mService.playbackStateBuilder.setState(playbackState, currentTime, 1);
			// The same action set is kept in stateActions so setMPState can reuse it.
			ListPlay.mThis.mService.stateActions =  PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY |
					PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP |
					PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
			ListPlay.mThis.mService.playbackStateBuilder.setActions(ListPlay.mThis.mService.stateActions);
			ListPlay.mThis.mService.mediaSession.setPlaybackState(ListPlay.mThis.mService.playbackStateBuilder.build());
			ListPlay.mThis.mService.mediaSession.setActive(true);
			ListPlay.mThis.mService.mediaStyle.setMediaSession(ListPlay.mThis.mService.mediaSession.getSessionToken());
			ListPlay.mThis.mService.mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
			ListPlay.mThis.mService.mBuilder.setStyle(ListPlay.mThis.mService.mediaStyle);
			// Below Android 13 explicit buttons are added; on 13 and later the style above carries
			// only the session token.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { //Android 13 미만에서만 알림에 버튼 actions 추가
				ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_skip_previous_24, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
				// Play is added when paused and pause when playing, so the middle button follows
				// the current state.
				if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
					ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_play_arrow_24, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_PLAY));
				} if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
					ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_pause_24, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_PAUSE));
				}
				ListPlay.mThis.mService.mBuilder.addAction(R.drawable.baseline_skip_next_24, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(ListPlay.mThis.mService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
				// Compact indices follow the order actions were added: previous, play or pause,
				// next.
				ListPlay.mThis.mService.mBuilder.setStyle(new MediaStyle().setShowActionsInCompactView(0, 1, 2) // 여기에서 compact view에서 보여줄 액션 지정
						.setMediaSession(ListPlay.mThis.mService.mediaSession.getSessionToken()));
			}
		}
	}

	// 플레이상태 확인
	public static boolean isPlaying() {
		// Returns false when there is no service or player, or when isPlaying throws, for example
		// in an invalid player state.
		boolean result = false;
		try {
			if(MP3Service.mThis != null){
				if(MP3Service.mThis.mediaPlayer != null) result = MP3Service.mThis.mediaPlayer.isPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// 플레이상태 확인하고 세션 설정하기
	public static void setMPState(boolean bIsPlaying) {
		// Needs MP3Service.mThis and its player to be set; reuses the actions that setMediaSession
		// stored.
		PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(MP3Service.mThis.stateActions);
		if(bIsPlaying) stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, MP3Service.mThis.mediaPlayer.getCurrentPosition(),1);
		else stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, MP3Service.mThis.mediaPlayer.getCurrentPosition(),1);
		MP3Service.mThis.mediaSession.setPlaybackState(stateBuilder.build());
		MP3Service.mThis.mediaSession.setActive(true);
	}

	// wifi 연결되었는지 확인
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Returns true as soon as any known network reports a Wi-Fi transport, whether or not
			// it is the active one.
			for (Network network : cm.getAllNetworks()) {
				NetworkCapabilities nc = cm.getNetworkCapabilities(network);
				if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					return true;
				}
			}
		}
		return false;
	}

	// UTF-8 바이트를 ISO-8859-1 문자열로 변환
	public static String UTF8ToAnsi(String str_UTF8) {
		// Each UTF-8 byte becomes one char from 0 to 255, so a character taking two UTF-8 bytes
		// turns into two characters.
		byte[] b_utf8 = str_UTF8.getBytes(StandardCharsets.UTF_8); //문자열을 UTF8 로 표현한 BYTE 들

		String str_unicode = new String(b_utf8, StandardCharsets.ISO_8859_1); //ISO-8859-1 로 해석한 문자열

		return str_unicode;
	}

	// Collator 로 비교하는 contains - 문자열을 정규화한 뒤 부분 문자열을 비교한다
	public static boolean containsHanja(String source, String target, Collator collator) {
		// Both strings lose combining marks first, so accented and plain letters can compare
		// equal.
		String normalizedSource = normalizeString(source);
		String normalizedTarget = normalizeString(target);

		int sourceLength = normalizedSource.length();
		int targetLength = normalizedTarget.length();

		// Slides a window the target's length across the source, e.g. lengths 5 and 2 check
		// offsets 0 to 3; a target longer than the source runs no iterations and gives false.
		for (int i = 0; i <= sourceLength - targetLength; i++) {
			String substring = normalizedSource.substring(i, i + targetLength);
			if (collator.compare(substring, normalizedTarget) == 0) {
				return true; // 찾았다.
			}
		}
		return false; // 못찾았다.
	}
	private static String normalizeString(String input) {
		// NFD splits precomposed characters into base plus marks, and the regex drops the marks,
		// e.g. é becomes e.
		return java.text.Normalizer.normalize(input, java.text.Normalizer.Form.NFD)
				.replaceAll("\\p{M}", ""); // \p{M}는 결합 문자를 나타낸다.
	}

	// 썸네일 가져오기
	public static Bitmap getThumbnail(Context context, Uri uri) {
		final int THUMBSIZE = 100;
		// From Android 10 the resolver builds a 100x100 thumbnail; IO failures are rethrown
		// unchecked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 안드로이드 10.0 Q 이상
			CancellationSignal mcancel = new CancellationSignal();
			try {
				return context.getContentResolver().loadThumbnail(uri, new Size(THUMBSIZE, THUMBSIZE), mcancel);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		} else { //안드로이드 이전 버전
			// Older versions need the numeric ID from the URI's last path segment; a non-numeric
			// segment throws NumberFormatException.
			long videoId = Long.parseLong(uri.getLastPathSegment());
			return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		}
	}

	// 블러(흐리게)
	public static Bitmap applyBlur(@NonNull Context context, Bitmap image, int radius) {
		if (image == null) {
			return null;
		}

		// Output keeps the input size in ARGB_8888.
		Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth() ,image.getHeight(), Bitmap.Config.ARGB_8888);
		RenderScript renderScript = RenderScript.create(context);
		Allocation inputAllocation = Allocation.createFromBitmap(renderScript, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		// The output allocation copies the input's type, so both share dimensions and element
		// format.
		Allocation outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
		ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

		scriptIntrinsicBlur.setInput(inputAllocation);
		// ScriptIntrinsicBlur accepts radii above 0 up to 25.
		scriptIntrinsicBlur.setRadius(radius);
		scriptIntrinsicBlur.forEach(outputAllocation);
		outputAllocation.copyTo(outputBitmap);
		// Every RenderScript object is destroyed after the copy, so each call creates and frees
		// its own context.
		inputAllocation.destroy();
		outputAllocation.destroy();
		scriptIntrinsicBlur.destroy();
		renderScript.destroy();

		return outputBitmap;
	}

	// 이미지를 지정비율로 잘라내기 기준은 중앙
	public static Bitmap cropAndResizeBitmap(Bitmap originalBitmap, int targetWidth, int targetHeight) {
		int originalWidth = originalBitmap.getWidth();
		int originalHeight = originalBitmap.getHeight();

		// 대상 크기의 종횡비 구하기
		float targetAspectRatio = (float) targetWidth / targetHeight;

		// 중심 잘라내기 계산
		int x = 0;
		int y = 0;
		int cropWidth = originalWidth;
		int cropHeight = originalHeight;

		// Example: 1000x500 to a 1:1 target has ratio 2 > 1, giving cropWidth 500 and x 250;
		// 500x1000 gives cropHeight 500 and y 250.
		if ((float) originalWidth / originalHeight > targetAspectRatio) {
			// 너비가 더 넓다. 세로 기준으로 자르기
			cropWidth = (int) (originalHeight * targetAspectRatio);
			x = (originalWidth - cropWidth) / 2;
		} else {
			// 높이가 더 높다. 너비 기준으로 자르기
			cropHeight = (int) (originalWidth / targetAspectRatio);
			y = (originalHeight - cropHeight) / 2;
		}

		// 잘라낸 비트맵을 만들기
		Bitmap croppedBitmap = Bitmap.createBitmap(originalBitmap, x, y, cropWidth, cropHeight);

		// 대상 크기로 재조정
		return Bitmap.createScaledBitmap(croppedBitmap, targetWidth, targetHeight, true);
	}

	// 지배색 추출
	@SuppressLint("NewApi")
	public static int getDominantColor(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int totalRed = 0, totalGreen = 0, totalBlue = 0;
		int count = 0;

		// 10픽셀 간격으로 픽셀 데이터 가져오기
		for (int x = 0; x < width; x += 10) {
			for (int y = 0; y < height; y += 10) {
				int pixel = bitmap.getPixel(x, y);
				totalRed += Color.red(pixel);
				totalGreen += Color.green(pixel);
				totalBlue += Color.blue(pixel);
				count++;
			}
		}

		// 평균 색상 구하기
		int avgRed = totalRed / count;
		int avgGreen = totalGreen / count;
		int avgBlue = totalBlue / count;

		return Color.rgb(avgRed, avgGreen, avgBlue);
	}

	// 배경색 밝기에 따라 재생화면의 글자색과 배경 설정
	public static void setListPlayTextColor(int backgroundColor) {
		// Brightness is the plain mean of the channels, e.g. (200, 180, 100) gives 160, above 150,
		// so black text on a translucent white panel.
		int brightness = (Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor)) / 3;
		// One state for checked and one for unchecked, so the checkbox tint is the same colour
		// either way.
		int[][] states = new int[][] { new int[] { android.R.attr.state_checked }, new int[] { -android.R.attr.state_checked } };
		int newTextColor = Color.WHITE;
		// White text and a dark translucent panel are applied first, then overwritten below with
		// the chosen colour.
		ListPlay.textViewArt.setTextColor(Color.WHITE);
		ListPlay.textViewTime1.setTextColor(Color.WHITE);
		ListPlay.textViewTime2.setTextColor(Color.WHITE);
		textColor = Color.WHITE;
		ListPlay.mThis.LinearLayoutSub.setBackgroundColor(Color.argb(50, 0, 0, 0));
		if (brightness > 150) {
			// 밝은 배경이면 흰 반투명 배경에 검은 글자
			ListPlay.mThis.LinearLayoutSub.setBackgroundColor(Color.argb(150, 255, 255, 255));
			newTextColor = Color.BLACK;
		}
		ListPlay.mThis.checkBoxAll.setTextColor(newTextColor);
		int[] colors = new int[] { newTextColor, newTextColor };
		ListPlay.textViewArt.setTextColor(newTextColor);
		ListPlay.textViewTime1.setTextColor(newTextColor);
		ListPlay.textViewTime2.setTextColor(newTextColor);
		textColor = newTextColor;
		ListPlay.mThis.checkBoxAll.setButtonTintList(new ColorStateList(states, colors));
		// Redraws the list rows after the colour change.
		if (ListPlay.mThis.adapter != null) {
			ListPlay.mThis.adapter.notifyDataSetChanged();
		}
	}

	// 전화 수신 옵션 적용 기종인지 확인
	// 한국+한국어로 되어있고 제조사가 삼성이며 전화 기능이 있어야함
	@SuppressLint("HardwareIds")
	public static boolean isCallOption(Context context) {
		boolean bReturn = true;
		TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		// No telephony service or PHONE_TYPE_NONE rules the device out whatever its locale or
		// manufacturer.
		if(tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) bReturn = false;
		if("KR".equalsIgnoreCase(Locale.getDefault().getCountry())
				&& "ko".equalsIgnoreCase(Locale.getDefault().getLanguage())
				&& Build.MANUFACTURER != null
				&& Build.MANUFACTURER.equalsIgnoreCase("samsung")
				&& bReturn) {
			return true;
		} else {
			return false;
		}
	}

}
