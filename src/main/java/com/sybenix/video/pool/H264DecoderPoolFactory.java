/*
 * Keeps a bounded stack of Decoder objects, shared through a lazily created singleton or built
 * separately by Builder. obtainDecoder pops an idle decoder. If the stack is empty, it creates one
 * while fewer than mMaxSize have been made, and otherwise blocks on the stack's monitor until
 * returnDecoder pushes a replacement and notifies. A returned decoder is destroyed, not pushed
 * back. The stack and both counters are read and changed under the mPool monitor.
 */
package com.sybenix.video.pool;

import com.velravik.common.BaseApplication;
import com.velravik.common.utils.LogUtil;
import com.velravik.video.jni.Decoder;

import java.util.EmptyStackException;
import java.util.Stack;

public class H264DecoderPoolFactory {

	/**
	 * Cap used unless setMaxSize or Builder.setMaxSize changes it.
	 */
	public static final int DEFAULE_MAX_SIZE = 6;

	private Stack<Decoder> mPool;
	private int mMaxSize = DEFAULE_MAX_SIZE;
	/**
	 * volatile so that the double-checked getInstance sees a fully constructed pool.
	 */
	private static volatile H264DecoderPoolFactory mInstance;
	// 当前活动的对象数
	private int mActiveSize = 0;
	// sum size = mActiveSize + used decoder size
	private int mTotalNum = 0;

	private H264DecoderPoolFactory() {
		mPool = new Stack<Decoder>();
	}

	public static H264DecoderPoolFactory getInstance() {
		if (mInstance == null) {
			synchronized (H264DecoderPoolFactory.class) {
				if (mInstance == null) {
					mInstance = new H264DecoderPoolFactory();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Replaces the shared instance, for example with a pool from Builder; later getInstance calls
	 * return it.
	 */
	public static void setSingleInstance(H264DecoderPoolFactory  poolFactory  ){
		mInstance = poolFactory   ;
	}


	/**
	 * Lowering the cap does not remove decoders already made; it only limits later pushes and
	 * creations.
	 */
	public void setMaxSize(int maxSize) {
		mMaxSize = maxSize;
	}

	/**
	 * 创建一个 Decoder 并放入池中，池已满时返回 false
	 */
	private boolean createObjectAndAdd() {

		boolean added = false;
		synchronized (mPool) { 
		    // The decoder is built before the capacity check, so when the stack already holds
		    // mMaxSize decoders the new one is not pushed and false is returned.
		    Decoder decoder = new Decoder(BaseApplication.getInstance(), 1);
			decoder.setFormat(2);    
			if (mPool.size() < mMaxSize) {
				mPool.push(decoder);
				mActiveSize += 1;
				mTotalNum += 1;
				added = true;  
			} 

		}

		return added;
	}

 

	public Decoder obtainDecoder() {
		Decoder decoder = null;
		  
		LogUtil.d("H264DecoderPoolFactory", "obtainDecoder 1  ***********************");

		synchronized (mPool) {
			LogUtil.d("H264DecoderPoolFactory", "obtainDecoder 2  ");

			if (mPool.isEmpty()) {  // if empty 

				// mTotalNum rises only in createObjectAndAdd and falls only in clear. With a cap
				// of 6, once six decoders exist, a caller that finds the stack empty waits instead
				// of creating a seventh.
				if (mTotalNum < mMaxSize) {
					//create once 
					if (!createObjectAndAdd()) {
						return null;
					}
				} else {
					// wait() releases the mPool monitor so returnDecoder can push and notify. An
					// interrupt ends the wait: the thread keeps its interrupt and gets null.
					while (mActiveSize == 0) {
						try {
							LogUtil.d("H264DecoderPoolFactory", "obtainDecoder 3  ");
							mPool.wait();
							LogUtil.d("H264DecoderPoolFactory", "obtainDecoder 4  ");
 
						} catch (InterruptedException e) {  
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return null;
						}
					}
				}
			} 

			
			
			try {
				LogUtil.d("H264DecoderPoolFactory", "obtainDecoder 5  ");
			    // Reached after a fresh creation, after a wakeup, or with a non-empty stack, and
			    // takes the most recently pushed decoder. An empty stack is logged here, and null
			    // is returned.
			    decoder = mPool.pop();
				LogUtil.d("H264DecoderPoolFactory", "obtainDecoder 6  ");
			} catch (EmptyStackException e) {
				e.printStackTrace();
			} 

			if (decoder != null) {
				// assert mActiveSize >= 1
				mActiveSize -= 1;
			}

			LogUtil.d("H264DecoderPoolFactory", "obtainDecoder 7 ************************* ");
		return decoder;
		}

 
	}

    /*
       销毁传入的 decoder；return false 表示池已满，未补充新的 decoder
     */
    public boolean returnDecoder(final Decoder decoder) {
		boolean refilled = false;
        LogUtil.d("H264DecoderPoolFactory", "returnDecoder 1  &&&&&&&&&&&&&&&&&&&&&&&&"+decoder );

		if (decoder != null) {
			synchronized (mPool) {

                LogUtil.d("H264DecoderPoolFactory", "returnDecoder 2  "+decoder );
				// The given decoder is destroyed under the lock, so the caller must not use it
				// after this call.
				decoder.destroy();

                // 有最大值，超出最大值返回false, null
                Decoder  tempDecoder = null;

				// The replacement goes in only while the stack is below mMaxSize. mTotalNum is
				// left alone because the new decoder takes the returned one's place.
				if (mPool.size() < mMaxSize) {
					Decoder newDecoder = new Decoder(BaseApplication.getInstance(), 1);
                    newDecoder.setFormat(2);
					mPool.push(newDecoder);
					mActiveSize += 1;

					LogUtil.d("H264DecoderPoolFactory", "returnDecoder 3  "+tempDecoder );
	                // Wakes threads waiting in obtainDecoder; each re-checks mActiveSize after it
	                // reacquires mPool.
	                mPool.notifyAll();

					LogUtil.d("H264DecoderPoolFactory", "returnDecoder 4  &&&&&&&&&&&&&&&&&&&&"+tempDecoder );
					refilled = true;
				}
			}
		}

		return refilled;
	}

	/**
	 * Locks this and then mPool, the same order as getTotalSize. Only idle decoders on the stack
	 * are destroyed; decoders handed out are untouched.
	 */
	public synchronized void clear() { 

		synchronized (mPool) {
			while (!mPool.isEmpty()) {
				Decoder decoder = mPool.pop();
				decoder.destroy();
				mActiveSize -= 1; 
				mTotalNum -= 1; 
			}

			System.gc();
		}

 
	}

	
	

	public synchronized int getActiveSize() {
		// Reports the stack size directly, not the mActiveSize field.
		return mPool.size();
	}

	public synchronized int getTotalSize() {  
		synchronized (mPool) {
			return mTotalNum;
		}
	}

	public static class Builder {

		private int maxSize = DEFAULE_MAX_SIZE;

		public Builder setMaxSize(int maxSize) {
			this.maxSize = maxSize;
			return this;
		}

		/**
		 * The built pool is separate from the singleton unless passed to setSingleInstance.
		 * maxSize is DEFAULE_MAX_SIZE when setMaxSize was never called.
		 */
		public H264DecoderPoolFactory build() {
			H264DecoderPoolFactory poolFactory = new H264DecoderPoolFactory();
			poolFactory.setMaxSize(maxSize);
			return poolFactory;
		}

	}

}
