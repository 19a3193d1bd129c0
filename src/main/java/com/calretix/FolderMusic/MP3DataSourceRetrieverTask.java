/*
 * Loads and starts a track on a background thread: it sets the data source on the service's
 * MediaPlayer (a content Uri in cloud mode, a file path otherwise), or in cloud mode swaps in a
 * player already loaded for the next track, then prepares it asynchronously. Once prepared,
 * playback starts, the ListPlay screen is updated, the saved position is applied, and in cloud
 * mode the following track is loaded into arrMediaPlayerNext by a second background task. The
 * completion listener decides what plays next from the repeat mode reType. All state is shared
 * through MP3Service.mThis and Common.
 */
package com.calretix.FolderMusic;

import static com.calretix.FolderMusic.MP3Service.mThis;

import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MP3DataSourceRetrieverTask {
	private Uri contentUri;
	private String contentPath;
	/**
	 * True when the user picked the track, which stops a preloaded next-track player from being
	 * reused.
	 */
	private boolean isListClick;
	/**
	 * Start position passed to seekTo once the player is prepared; 0 means from the beginning.
	 */
	private int pos ;

	public MP3DataSourceRetrieverTask(Uri uri, String contentPath, int pos, boolean isListClick) {
		this.contentUri = uri;
		this.contentPath = contentPath;
		this.isListClick = isListClick;
		this.pos = pos;
	}

	/**
	 * Each call creates its own single-thread executor; shutdown only stops new submissions, so
	 * the queued task still runs to the end.
	 */
	public void executeAsync() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			try {
				if (mThis != null) {
					if (mThis.mediaPlayer != null) {
						if (Common.cloudYn.equals("Y")) {
							// In mode "3" the completion handler replays the current track, so the
							// Uri is always loaded again rather than taken from the preload list.
							if (mThis.reType.equals("3")) {
									mThis.mediaPlayer.setDataSource(mThis.getApplication(), contentUri);
							} else if (!isListClick && mThis.arrMediaPlayerNext.size() != 0 && mThis.arrMediaPlayerNext.size() > mThis.nextListSeq &&
									mThis.arrMediaPlayerNext.get(mThis.nextListSeq) != null) {
								// reuse the player already prepared for the next track
								if (mThis.randomType.equals("2")) {
									// listSeq moves to the preloaded slot so the rest of the
									// service treats the swapped-in player as the current track.
									mThis.listSeq = mThis.nextListSeq;
									mThis.mediaPlayer = mThis.arrMediaPlayerNext.get(mThis.nextListSeq);
								} else {
									mThis.listSeq = mThis.nextListSeq;
									mThis.mediaPlayer = mThis.arrMediaPlayerNext.get(mThis.nextListSeq);
								}
							} else {
								mThis.mediaPlayer.setDataSource(mThis.getApplication(), contentUri);
							}
						} else {
							// Local files are opened by their path, not by a content Uri.
							mThis.mediaPlayer.setDataSource(contentPath);
						}
						if (mThis != null) {
							if (mThis.mediaPlayer != null) {
								// Runs after prepareAsync completes: setReadyPlay is called before
								// start, and the seek is applied only after playback has begun.
								mThis.mediaPlayer.setOnPreparedListener(mp -> {
									try {
										if (mThis != null) {
											if (mThis.mediaPlayer != null) {
												mThis.setReadyPlay();
												mThis.mediaPlayer.start();
												mThis.playbackState = PlaybackState.STATE_PLAYING;
												new MediaMetadataRetrieverTask().executeAsync();
                                                if (ListPlay.mThis != null) {
                                                    ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
                                                    ListPlay.mThis.hideLoading2();
                                                }
												if (pos != 0) {
													mThis.mediaPlayer.seekTo(pos);
												}
                                                if (ListPlay.mThis != null) {
                                                    if (ListPlay.mThis.isFocus == true) {
                                                        ListPlay.startPrograssBar();
                                                    }
                                                }
												// With a single track there is nothing to preload.
												if (Common.cloudYn.equals("Y") && mThis.arrListMId.size() > 1) {
													new NextDataSourceRetrieverTask().executeAsync();
												}
											}
										}
									} catch (Exception e) {
										Log.e("MP3DataSourceRetrieverTask", "onPrepared error", e);
									}
								});
							}
						}

						mThis.mediaPlayer.setOnCompletionListener((mp) -> {
							if (Common.cloudYn.equals("Y")) {
                                if (ListPlay.mThis != null) {
                                    // With the Wi-Fi-only switch on and no Wi-Fi, playback stops
                                    // here and the options panel is shown instead of advancing.
                                    if (ListPlay.mThis.switchWifi.isChecked() && !Common.isWifiConnected(ListPlay.mThis)) {
                                        ListPlay.mThis.LinearLayoutOption.setVisibility(View.VISIBLE);
                                        Toast.makeText(ListPlay.mThis, R.string.s_wifi_check, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
							}
							// Mode "1" plays through once. Example: with 5 tracks and listSeq 4, 5
							// <= 5 holds, so the player pauses and the play icon is restored
							// instead of advancing.
							if (mThis.reType.equals("1")) {
								if (mThis.arrListMId.size() <= mThis.listSeq + 1) {
                                    if (ListPlay.mThis != null) {
                                        ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.play));
                                    }
									mThis.pausePlayer();
								} else {
									mThis.NextPlay();
								}
							} else if (mThis.reType.equals("2")) {
								mThis.NextPlay();
							} else if (mThis.reType.equals("3")) {
                                // Mode "3" pauses and seeks to 0 through the service four times;
                                // then the player is rebuilt. Worked: with the counter at 0,
                                // completions one to four raise it to 4, and the fifth rebuilds
                                // the player through startMP3 and resets it to 0.
                                if (Common.cntRepeat1 > 3) {
                                    if(mThis.mediaPlayer != null) {
                                        try {
                                        mThis.mediaPlayer.reset();
                                        } catch (Exception e) {}
                                    }
									mThis.mediaPlayer = null;
									mThis.startMP3(0, 0, false);
                                    Common.cntRepeat1 = 0;
                                } else {
                                    mThis.mediaPlayer.pause();
                                    mThis.seekTo(0);
                                    Common.cntRepeat1++;
                                }
							}

						});
						// Returning false means MediaPlayer goes on to call the completion
						// listener after an error.
						mThis.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							public boolean onError(MediaPlayer mp, int what, int extra) {
								return false;
							}
						});
						// prepareAsync returns at once; the prepared listener above fires later.
						mThis.mediaPlayer.prepareAsync();
					}
				}


			} catch (IOException e) {
				// In cloud mode, a failed load clears the preload slot at listSeq and sets
				// nextAddSeq to -1; the IllegalArgumentException and IllegalStateException
				// handlers also restart loading through startMP3.
				if (Common.cloudYn.equals("Y")) {
					mThis.nextAddSeq = -1;
					mThis.arrMediaPlayerNext.set(mThis.listSeq, null);
				}
				Log.d("start IOException==> ", e.toString());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				if (Common.cloudYn.equals("Y")) {
					mThis.nextAddSeq = -1;
					mThis.arrMediaPlayerNext.set(mThis.listSeq, null);
					mThis.startMP3(0, 0, true);
				}
				Log.d("start IllegalArgumentException==> ", e.toString());
				e.printStackTrace();
			} catch (SecurityException e) {
				if (Common.cloudYn.equals("Y")) {
					mThis.nextAddSeq = -1;
					mThis.arrMediaPlayerNext.set(mThis.listSeq, null);
				}
				Log.d("start SecurityException==> ", e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				if (Common.cloudYn.equals("Y")) {
					mThis.startMP3(0, 0, true);
				}
				Log.d("start IllegalStateException==> ", e.toString());
				e.printStackTrace();
			}

		});
		executor.shutdown();

	}

	/**
	 * Runs NextMusicSetDataSource on its own executor; any exception is only printed.
	 */
	class NextDataSourceRetrieverTask {

		public NextDataSourceRetrieverTask() {
		}

		public void executeAsync() {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(() -> {
				try {
					NextMusicSetDataSource();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			executor.shutdown();
		}
	}

	private void AllCloudSetDataSource() {
		if (mThis.arrListMId.size() >= 2) {
			for (int i = 0; i < mThis.arrMediaPlayerNext.size(); i++ ) {
				if (mThis.listSeq != i) {
					if (mThis.nextListSeq != i) {
						try {
							mThis.arrMediaPlayerNext.get(i).setDataSource(mThis.getApplication(), contentUri);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Picks the next index (random through getNextAddSeq in mode "2", otherwise listSeq + 1), puts
	 * a fresh MediaPlayer in that arrMediaPlayerNext slot and sets its data source; the player is
	 * not prepared here. isNextPrepare is cleared first.
	 */
	private void NextMusicSetDataSource() {
		if (mThis.arrListMId.size() >= 2) {
				mThis.isNextPrepare = false;
				try {
					if (mThis.randomType.equals("2")) {
						mThis.nextListSeq = MP3Common.getNextAddSeq();
					} else {
						mThis.nextListSeq = (mThis.listSeq + 1);
					}
					// Example: with 4 tracks and listSeq 3 the next index is 4, which wraps to 0;
					// a random pick equal to the list size wraps the same way.
					if (mThis.arrListFullPath != null) {
						if (mThis.arrListFullPath.size() != 0) {
							// wrap the next index around the list
							if (mThis.nextListSeq >= mThis.arrListFullPath.size()) {
								mThis.nextListSeq = 0;
							} else if (mThis.nextListSeq < 0) {
								mThis.nextListSeq = (mThis.arrListFullPath.size() - 1);
							}

							// The old player in the slot is released before it is replaced so its
							// native resources are freed, unless it is the one now playing.
							if (mThis.arrMediaPlayerNext.get(mThis.nextListSeq) != null && mThis.arrMediaPlayerNext.get(mThis.nextListSeq) != mThis.mediaPlayer) {
								mThis.arrMediaPlayerNext.get(mThis.nextListSeq).release();
							}
							mThis.arrMediaPlayerNext.set(mThis.nextListSeq, new MediaPlayer());
							// In cloud mode, arrListMId holds each track's content Uri as a
							// string.
							Uri contentUri = Uri.parse(mThis.arrListMId.get(mThis.nextListSeq));

							mThis.arrMediaPlayerNext.get(mThis.nextListSeq).setDataSource(mThis.getApplication(), contentUri);
						}
					}
				} catch (IOException e) {
					// Any failure clears the next track's arrMediaPlayerNext entry.
					mThis.arrMediaPlayerNext.set(mThis.nextListSeq, null);
					e.printStackTrace();
				} catch (Exception e) {
					mThis.arrMediaPlayerNext.set(mThis.nextListSeq, null);
					e.printStackTrace();
				}

		}
	}

}
