/*
 * Draws video from MediaPlayer instances onto a GLSurfaceView through two external textures, A and
 * B, so that while one clip plays into one texture, the other still holds the previous clip's last
 * frame for transitions. initMediaPlayer, switchMediaPlayer, reloadClip and setFilter post work to
 * beforeDrawQueue, which onDrawFrame runs on the GL thread just before drawing, since textures and
 * SurfaceTextures need the GL context. Each frame, onDrawFrame latches a new video frame if
 * onFrameAvailable flagged one, then reads the current clip from VideoEditor. It sets per-texture
 * alpha and offset on an OverlayFilter to render fade, cross and slide transitions in the first or
 * last second of a clip. It then draws with the texture selected by textureIndex.
 */
package com.norremex.android.editing.shaders;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Surface;

import com.norremex.android.editing.VideoEditor;
import com.norremex.android.editing.clip.VideoClip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoRenderer implements SurfaceTexture.OnFrameAvailableListener,
		GLSurfaceView.Renderer {
	private static final int COMPONENT_COUNT = 4;
	private MediaPlayer mediaPlayer;
	private int viewWidth;
	private int viewHeight;

	private Rotation rotation;
	private boolean flipHorizontal;
	private boolean flipVertical;

	/**
	 * Filled from any thread and drained on the GL thread; each queue is locked while adding and
	 * while draining, so a runnable that queues onto the same queue is run in the same drain.
	 */
	private final Queue<Runnable> beforeDrawQueue;
	private final Queue<Runnable> afterDrawQueue;
	private GlFilter filter;

	/**
	 * Four corners covering the viewport from -1 to 1; V is 1 on the bottom edge and 0 on the top.
	 */
	private final float quadVertices[] = {
			// X, Y, Z, U, V
			-1.0f, -1.0f, 0, 0.f, 1.f, 
			1.0f, -1.0f, 0, 1.f, 1.f, 
			-1.0f, 1.0f, 0, 0.f, 0.f, 
			1.0f, 1.0f, 0, 1.f, 0.f, 
			};

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	/**
	 * onSurfaceChanged notifies all waiters once the viewport and filter output size are set, so
	 * other threads can wait for the surface to have a size.
	 */
	public final Object lock = new Object();

	/**
	 * Texture names created in initMediaPlayer; -1 means none exist yet, which lets
	 * initMediaPlayer skip glDeleteTextures.
	 */
	private int textureIdA = -1;
	private int textureIdB = -1;
	/**
	 * Chooses which texture is drawn and which OverlayFilter slot counts as current;
	 * switchMediaPlayer toggles it between 1 and 2.
	 */
	private int textureIndex = 1; // textureindex = 1 -> a, textureindex = 2 -> b;
	private SurfaceTexture surfaceTexture = null;
	/**
	 * The SurfaceTexture of the texture no longer being fed, kept open so its last frame stays
	 * available for a transition; released at the next switch or init.
	 */
	private SurfaceTexture previousSurfaceTexture = null;
	/**
	 * Guarded by this: set by onFrameAvailable and cleared after updateTexImage, so several
	 * arrivals between draws cause a single update.
	 */
	private boolean frameAvailable = false;

	public VideoRenderer(GlFilter filter) {
		this.filter = filter;

		beforeDrawQueue = new LinkedList<Runnable>();
		afterDrawQueue = new LinkedList<Runnable>();
		// Direct buffers in native byte order, 4 bytes per float, as GLES20 attribute pointers
		// need.
		vertexBuffer = ByteBuffer
				.allocateDirect(quadVertices.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		vertexBuffer.put(quadVertices).position(0);
		this.updateFlipAndRotation(Rotation.NORMAL, false, false);
		// Starting coordinates for NORMAL rotation with no flips; replaced by cropped coordinates
		// once a clip is loaded.
		texCoordBuffer = ByteBuffer
				.allocateDirect(
						TextureCoords.buildTextureCoords(rotation, false, false).length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer.put(
				TextureCoords.buildTextureCoords(rotation, false, false))
				.position(0);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// Runs again on every new GL context, because objects made in an earlier context do not
		// carry over.
		filter.init();
		// A new context holds none of the old textures, so initMediaPlayer has none to delete.
		textureIdA = -1;

		// Drops a frame flag that belonged to a SurfaceTexture from the old context.
		synchronized (this) {
			frameAvailable = false;
		}
	} // end public void onSurfaceCreated(GL10 gl, EGLConfig config)

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Kept so setFilter can size a replacement filter without another onSurfaceChanged.
		viewWidth = width;
		viewHeight = height;
		GLES20.glViewport(0, 0, width, height);
		GLES20.glUseProgram(filter.getProgram());
		filter.setOutputSize(width, height);

		synchronized (lock) {
			lock.notifyAll();
		}
	} // end public void onSurfaceChanged(GL10 gl, int width, int height)

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture texture) {
		// Only flags the frame; updateTexImage must run on the GL thread, which onDrawFrame does.
		frameAvailable = true;
	} // end public synchronized void onFrameAvailable(SurfaceTexture texture)

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			if (frameAvailable) {
				// Latches the newest frame into the texture surfaceTexture wraps; the other
				// texture keeps its last image.
				surfaceTexture.updateTexImage();
				frameAvailable = false;
			}
			try {
				// Returns from onDrawFrame altogether, so nothing is cleared or drawn, nor are
				// queued runnables run, while no clip is selected.
				if(VideoEditor.getCurrentIndex() < 0 ||
						VideoEditor.clips.size() <= VideoEditor.getCurrentIndex()) {
					return;
				}
				Rotation angle = VideoEditor.clips.get(VideoEditor.getCurrentIndex()).getRotation();
				int degree = angle.getDegrees();
				// exceed is the crop overhang for this clip's rotation and size and shifts the
				// rest offsets below, e.g. exceed 0.1 gives both slots -0.1 at degree 0 unmirrored
				// and 1.1 at degree 90.
				float exceed = TextureCoords.getCropScale(angle, VideoEditor.clips.get(VideoEditor.getCurrentIndex()).getWidth(), VideoEditor.clips.get(VideoEditor.getCurrentIndex()).getHeight());
				boolean flip = VideoEditor.clips.get(VideoEditor.getCurrentIndex()).isMirrored();
				
				// Baseline each frame: current slot opaque, other slot hidden, both at rest
				// offsets; the transition code below may override these.
				if (filter != null && filter instanceof OverlayFilter) {
					((OverlayFilter) filter).setTextureIndex(textureIndex);
					((OverlayFilter) filter).setBlendFactor(0f);
					
					((OverlayFilter) filter).setMirrored((flip) ? 1 : 0);
					
					// Degrees outside 0, 90, 180 and 270 leave the offsets as the filter last had
					// them.
					if(degree == 0 || degree == 270) {
						if(degree == 0 &&
								flip) {
							((OverlayFilter) filter).setTextureOffset(1f + exceed, 1);
							((OverlayFilter) filter).setTextureOffset(1f + exceed, 2);
						} else {
							((OverlayFilter) filter).setTextureOffset(0f - exceed, 1);
							((OverlayFilter) filter).setTextureOffset(0f - exceed, 2);
						}
					} else if(degree == 90 || degree == 180) {
						if(degree == 180
								&& flip) {
							((OverlayFilter) filter).setTextureOffset(0f - exceed, 1);
							((OverlayFilter) filter).setTextureOffset(0f - exceed, 2);
						} else {
							((OverlayFilter) filter).setTextureOffset(1f + exceed, 1);
							((OverlayFilter) filter).setTextureOffset(1f + exceed, 2);
						}
					}
					if (textureIndex == 1) {
						((OverlayFilter) filter).setTextureAlpha(1f, 1);
						((OverlayFilter) filter).setTextureAlpha(0f, 2);
					} else {
						((OverlayFilter) filter).setTextureAlpha(1f, 2);
						((OverlayFilter) filter).setTextureAlpha(0f, 1);
					}
				}

				if(mediaPlayer != null) {
					// Position within the trimmed clip in ms, e.g. player at 12500 with trimStart
					// 10000 gives 2500.
					int currentPosition = mediaPlayer.getCurrentPosition() - (int)VideoEditor.clips.get(VideoEditor.getCurrentIndex()).getTrimStart();
					int duration = (int)VideoEditor.clips.get(VideoEditor.getCurrentIndex()).getDuration();

					if (filter != null && filter instanceof OverlayFilter) {
						((OverlayFilter) filter).setRotationDegrees(degree);
						// Last second of the clip: with thumbIndex 3 on the current clip its slot
						// fades out, e.g. 400 ms left gives alpha 0.4; other values keep the
						// baseline.
						if (duration - currentPosition < 1000) // fade out transition effect
						{
							if (VideoEditor.clips
									.get(VideoEditor.getCurrentIndex())
									.getThumbIndex() == 3) // fade transition
							{
								if (textureIndex == 1) {
									((OverlayFilter) filter).setTextureAlpha(1f
											* (duration - currentPosition) / 1000,1);
									((OverlayFilter) filter).setTextureAlpha(0f, 2);
								} else {
									((OverlayFilter) filter).setTextureAlpha(1f
											* (duration - currentPosition) / 1000,2);
									((OverlayFilter) filter).setTextureAlpha(0f, 1);
								}
							}
						} else {
							// First second of a clip with a predecessor; the previous clip's
							// thumbIndex picks the effect: 3 fade in, 1 cross and 2 slide.
							if (currentPosition < 1000
									&& (VideoEditor.getCurrentIndex() - 1 >= 0)) {
								if (VideoEditor.clips.get(
										VideoEditor.getCurrentIndex() - 1)
										.getThumbIndex() == 3) {
									// Fade in: alpha rises with position, e.g. 250 ms gives 0.25,
									// while the previous slot stays hidden.
									if (textureIndex == 1) {
										((OverlayFilter) filter).setTextureAlpha(1f * currentPosition / 1000,1);
										((OverlayFilter) filter).setTextureAlpha(0f, 2);
									} else {
										((OverlayFilter) filter).setTextureAlpha(1f * currentPosition / 1000,2);
										((OverlayFilter) filter).setTextureAlpha(0f, 1);
									}
								} else if (VideoEditor.clips.get(
										VideoEditor.getCurrentIndex() - 1)
										.getThumbIndex() == 1) // cross
																// transition
								{
									// Cross fade: at 250 ms the current slot has alpha 0.25 and
									// the previous one 0.75, always summing to 1.
									if (textureIndex == 1) {
										((OverlayFilter) filter).setTextureAlpha(1f * currentPosition / 1000,1);
										((OverlayFilter) filter).setTextureAlpha(1f * (1000 - currentPosition) / 1000,2);
									} else {
										((OverlayFilter) filter).setTextureAlpha(1f * (1000 - currentPosition) / 1000,1);
										((OverlayFilter) filter).setTextureAlpha(1f * currentPosition / 1000,2);
									}
								} else if (VideoEditor.clips.get(
										VideoEditor.getCurrentIndex() - 1)
										.getThumbIndex() == 2) // slide
																// transition
								{
									// exceedTemp is the previous clip's overhang, used for the
									// previous slot's rest offset while exceed scales the moving
									// slot.
									float exceedTemp = TextureCoords.getCropScale(VideoEditor.clips
											.get(VideoEditor.getCurrentIndex() - 1).getRotation(), VideoEditor.clips.get(VideoEditor.getCurrentIndex() - 1).getWidth(),VideoEditor.clips.get(VideoEditor.getCurrentIndex() - 1).getHeight());

									// Slide with A current: only A is visible and its offset moves
									// linearly to its rest offset over the first second, e.g.
									// degree 0 unmirrored with exceed 0.1 gives 1.1 at 0 ms, 0.5
									// at 500 ms and -0.1 at 1000 ms.
									if (textureIndex == 1) {
										((OverlayFilter) filter).setTextureAlpha(1f, 1);
										((OverlayFilter) filter).setTextureAlpha(0f, 2);
										
										if(degree == 0 || degree == 270) {
											if(degree == 0 &&
													flip) {
												((OverlayFilter) filter).setTextureOffset(1f * currentPosition
														/ 1000 * (2f * exceed + 1f)
														- exceed, 1);
												((OverlayFilter) filter).setTextureOffset((1 + exceedTemp), 2);
											} else {
												((OverlayFilter) filter).setTextureOffset(1f * (1000 - currentPosition)
														/ 1000 * (2f * exceed + 1f)
														- exceed, 1);
												((OverlayFilter) filter).setTextureOffset(0f - exceedTemp, 2);
											}
										} else if(degree == 90 || degree == 180) {
											if(degree == 180
													&& flip) {
												((OverlayFilter) filter).setTextureOffset((1 - 1f * currentPosition
														/ 1000) * (2f * exceed + 1f)
														- exceed,1);
												((OverlayFilter) filter).setTextureOffset(0f - exceedTemp, 2);
											} else {
												((OverlayFilter) filter).setTextureOffset(1f * currentPosition
														/ 1000 * (2f * exceed + 1f)
														- exceed,1);
												((OverlayFilter) filter).setTextureOffset((1 + exceedTemp), 2);
											}
										}
										
									} else {
										((OverlayFilter) filter).setTextureAlpha(0f, 1);
										((OverlayFilter) filter).setTextureAlpha(1f, 2);
	
										// Same slide with slots swapped: B follows the same path
										// while A sits at the previous clip's rest offset.
										if(degree == 0 || degree == 270) {
											if(degree == 0 &&
													flip) {
												((OverlayFilter) filter).setTextureOffset(1f + exceedTemp,
														1);
												((OverlayFilter) filter).setTextureOffset(1f * currentPosition
														/ 1000 * (2f * exceed + 1f)
														- exceed, 2);
											} else {
												((OverlayFilter) filter).setTextureOffset(0f - exceedTemp,
														1);
												((OverlayFilter) filter).setTextureOffset((1f - 1f * currentPosition
														/ 1000) * (2f * exceed + 1f)
														- exceed, 2);
											}
										} else if(degree == 90 || degree == 180) {
											if(degree == 180
													&& flip) {
												((OverlayFilter) filter).setTextureOffset(0f - exceedTemp,
														1);
												((OverlayFilter) filter).setTextureOffset((1f - 1f * currentPosition
														/ 1000) * (2f * exceed + 1f)
														- exceed, 2);
	
											} else {
												((OverlayFilter) filter).setTextureOffset(1f + exceedTemp,
														1);
												((OverlayFilter) filter).setTextureOffset(1f * currentPosition
														/ 1000 * (2f * exceed + 1f)
														- exceed, 2);
											}
										}
									}
								}
							}
						}
					}
				}
				
			} catch(Exception ex) {
				
			}
			

		}

		// Runs outside the synchronized block, so onFrameAvailable can set its flag while the
		// frame is drawn.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Queued GL work runs after the clear and before drawFrame, so a texture or filter swap
		// posted earlier takes effect in this very frame.
		runQueue(beforeDrawQueue);
		if (textureIndex == 1) {
			filter.drawFrame(textureIdA, vertexBuffer, texCoordBuffer, textureIndex);
		} else {
			filter.drawFrame(textureIdB, vertexBuffer, texCoordBuffer, textureIndex);
		}

		runQueue(afterDrawQueue);
	} // end public void onDrawFrame(GL10 gl)

	private void runQueue(Queue<Runnable> queue) {
		synchronized (queue) {
			while (!queue.isEmpty()) {
				queue.poll().run();
			}
		}
	}

	/**
	 * Posts setup for the first player: releases both SurfaceTextures, replaces A and B, and
	 * routes mp into A with textureIndex 1; must come before switchMediaPlayer, which needs
	 * textureIdB.
	 */
	public void initMediaPlayer(final MediaPlayer mp) {
		queueBeforeDraw(new Runnable() {
			public void run() {
				// Textures need to be created here since there's an opengl
				// context.
				if (surfaceTexture != null) {
					surfaceTexture.release();
				}
				if (previousSurfaceTexture != null) {
					previousSurfaceTexture.release();
					previousSurfaceTexture = null;
				}
				if (textureIdA != -1) {
					GLES20.glDeleteTextures(2, new int[] { textureIdA, textureIdB }, 0);
				}
				final int[] textures = new int[2];
				GLES20.glGenTextures(2, textures, 0);
				textureIdA = textures[0];
				textureIdB = textures[1];

				surfaceTexture = new SurfaceTexture(textureIdA);
				surfaceTexture.setOnFrameAvailableListener(VideoRenderer.this);
				textureIndex = 1;
				
				try {
					final Surface surface = new Surface(surfaceTexture);
					mp.setSurface(surface);
					mp.setScreenOnWhilePlaying(true);
					surface.release();

					mediaPlayer = mp;
					
					// Coordinates are rebuilt for the clip at VideoEditor's current index, which
					// must already be the clip mp plays; a failure here is printed and leaves the
					// old coordinates.
					VideoClip clip = VideoEditor.clips.get(VideoEditor.getCurrentIndex());
					updateFlipAndRotation(clip.getRotation(), false, false);
					if (texCoordBuffer != null) {
						texCoordBuffer.clear();
					}
					
					texCoordBuffer = ByteBuffer
							.allocateDirect(
									TextureCoords.buildCroppedTextureCoords(rotation, clip.isMirrored(), false, clip.getWidth(), clip.getHeight()).length * 4)
							.order(ByteOrder.nativeOrder()).asFloatBuffer();
					texCoordBuffer.put(
							TextureCoords.buildCroppedTextureCoords(rotation, clip.isMirrored(), false, clip.getWidth(), clip.getHeight()))
							.position(0);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	} // end public void initMediaPlayer(final MediaPlayer mp)

	/**
	 * Feeds the new player into the texture not shown and toggles textureIndex; the old
	 * SurfaceTexture becomes previousSurfaceTexture, e.g. from index 1 the new player feeds B and
	 * slot 1 holds the outgoing frame.
	 */
	public void switchMediaPlayer(final MediaPlayer mp) {
		queueBeforeDraw(new Runnable() {
			public void run() {
				// The texture about to be reused was last fed by previousSurfaceTexture; the
				// current one keeps its last frame for the transition.
				if (previousSurfaceTexture != null) {
					previousSurfaceTexture.release();
				}
				previousSurfaceTexture = surfaceTexture;
				if (textureIndex == 1) {
					surfaceTexture = new SurfaceTexture(textureIdB);
					surfaceTexture
							.setOnFrameAvailableListener(VideoRenderer.this);
					textureIndex = 2;
				} else {
					surfaceTexture = new SurfaceTexture(textureIdA);
					surfaceTexture
							.setOnFrameAvailableListener(VideoRenderer.this);
					textureIndex = 1;
				}

				try {
					final Surface surface = new Surface(surfaceTexture);
					mp.setSurface(surface);
					mp.setScreenOnWhilePlaying(true);
					surface.release();
					mediaPlayer = mp;
					
					VideoClip clip = VideoEditor.clips.get(VideoEditor.getCurrentIndex());
					updateFlipAndRotation(clip.getRotation(), false, false);
					if (texCoordBuffer != null) {
						texCoordBuffer.clear();
					}
					texCoordBuffer = ByteBuffer
							.allocateDirect(
									TextureCoords.buildCroppedTextureCoords(rotation, clip.isMirrored(), false, clip.getWidth(), clip.getHeight()).length * 4)
							.order(ByteOrder.nativeOrder()).asFloatBuffer();
					texCoordBuffer.put(
							TextureCoords.buildCroppedTextureCoords(rotation, clip.isMirrored(), false, clip.getWidth(), clip.getHeight()))
							.position(0);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	} // end public void switchMediaPlayer(final MediaPlayer mp)
	
	/**
	 * Rebuilds only the cropped coordinates from the current clip's rotation, mirroring and size;
	 * players and textures are left alone.
	 */
	public void reloadClip() {
		queueBeforeDraw(new Runnable() {
			public void run() {

				try {
					VideoClip clip = VideoEditor.clips.get(VideoEditor.getCurrentIndex());
					updateFlipAndRotation(clip.getRotation(), false, false);
					if (texCoordBuffer != null) {
						texCoordBuffer.clear();
					}
					texCoordBuffer = ByteBuffer
							.allocateDirect(
									TextureCoords.buildCroppedTextureCoords(rotation, clip.isMirrored(), false, clip.getWidth(), clip.getHeight()).length * 4)
							.order(ByteOrder.nativeOrder()).asFloatBuffer();
					texCoordBuffer.put(
							TextureCoords.buildCroppedTextureCoords(rotation, clip.isMirrored(), false, clip.getWidth(), clip.getHeight()))
							.position(0);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	} // end public void reloadClip()

	/**
	 * Swaps filters on the GL thread: the old one is destroyed, the new one gets textureIndex as
	 * its input texture count and the stored view size.
	 */
	public void setFilter(final GlFilter new_filter) {
		queueBeforeDraw(new Runnable() {
			@Override
			public void run() {
				final GlFilter oldFilter = filter;
				filter = new_filter;

				if (oldFilter != null) {
					oldFilter.destroy();
				}
				filter.setInputTextureCount(textureIndex);
				filter.init();
				GLES20.glUseProgram(filter.getProgram());
				filter.setOutputSize(viewWidth, viewHeight);
			}
		});
		queueAfterDraw(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public GlFilter getFilter() {
		return filter;
	}

	protected int getViewWidth() {
		return viewWidth;
	}

	protected int getViewHeight() {
		return viewHeight;
	}

	private float flipCoord(float flag, float val) {
		if (flag == 0) {
			return val;
		} else {
			return 1 - val;
		}
	}

	/**
	 * Takes vertical before horizontal and swaps them when forwarding to updateFlipAndRotation,
	 * which takes horizontal first.
	 */
	public void setRotationAndFlip(final Rotation rotation,
			final boolean flipVertical, final boolean flipHorizontal) {
		updateFlipAndRotation(rotation, flipHorizontal, flipVertical);
	}

	public void setRotation(final Rotation rotation) {
		this.rotation = rotation;
	}

	/**
	 * Only stores the values; coordinates change when initMediaPlayer, switchMediaPlayer or
	 * reloadClip rebuild texCoordBuffer, and those pass false for both flips.
	 */
	public void updateFlipAndRotation(final Rotation rotation,
			final boolean flipHorizontal, final boolean flipVertical) {

		this.flipHorizontal = flipHorizontal;
		this.flipVertical = flipVertical;

		setRotation(rotation);
	}

	public Rotation getRotation() {
		return rotation;
	}

	public boolean isHorizontalFlip() {
		return flipHorizontal;
	}

	public boolean isVerticalFlip() {
		return flipVertical;
	}

	/**
	 * Callable from any thread; the runnable runs at the start of the next onDrawFrame that finds
	 * a current clip.
	 */
	protected void queueBeforeDraw(final Runnable runnable) {
		synchronized (beforeDrawQueue) {
			beforeDrawQueue.add(runnable);
		}
	}

	protected void queueAfterDraw(final Runnable runnable) {
		synchronized (afterDrawQueue) {
			afterDrawQueue.add(runnable);
		}
	}
} // end public class VideoRenderer implements
	// SurfaceTexture.OnFrameAvailableListener,GLSurfaceView.Renderer
