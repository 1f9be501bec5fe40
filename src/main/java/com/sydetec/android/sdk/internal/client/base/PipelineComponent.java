/*
 * Defines an asynchronous stage that turns an input into an output reported through a callback,
 * and lets stages be chained with append. A chained pair passes the first stage's success result
 * into the second stage. The first stage's error goes straight to the final callback, so later
 * stages never run after a failure.
 */
package com.sydetec.android.sdk.internal.client.base;

import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;

public abstract class PipelineComponent<Input, Output> {

	public abstract void processInput(Input input, ClientCallback<Output> callback);
	
	/**
	 * Leaves both stages unchanged and returns a new wrapper, so a.append(b).append(c) nests the
	 * wrappers from left to right.
	 */
	public final <NewOutput> PipelineComponent<Input, NewOutput> append(PipelineComponent<Output, NewOutput> pipeline){
		if(pipeline == null){
			throw new NullPointerException("cannot have a null pipeline");
		}
		
		return new CombinePipeline<Input, Output, NewOutput>(this, pipeline);
	}
	
	private class CombinePipeline<I, M, O> extends PipelineComponent<I, O>{

		private PipelineComponent<I, M> pipeline1;
		private PipelineComponent<M, O> pipeline2;
		
		public CombinePipeline(PipelineComponent<I, M> pipeline1, PipelineComponent<M, O> pipeline2){
			this.pipeline1 = pipeline1;
			this.pipeline2 = pipeline2;
		}
		
		@Override
		public final void processInput(I input, final ClientCallback<O> callback) {
			pipeline1.processInput(input, new ClientCallback<M>() {
				
				@Override
				public void onSuccess(M result) {
					pipeline2.processInput(result, callback);
				}
				
				@Override
				public void onError(ClientError error) {
					if(callback != null){
						callback.onError(error);
					}
				}
			});
		}
	}
	
}
