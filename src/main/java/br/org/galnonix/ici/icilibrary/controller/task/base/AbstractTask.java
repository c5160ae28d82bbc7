package br.org.galnonix.ici.icilibrary.controller.task.base;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler bound to the main looper, so postExecuteTask and publishProgress on the TaskHandler
 * always run on the UI thread, whatever thread calls postExecute or publishProgress.
 */
public abstract class AbstractTask extends Handler
{
	/** Tarefa que manipula troca de informações da tarefa em segundo plano com o processo principal */
	public TaskHandler taskHandler;
	/** A execução da tarefa em background foi cancelada.
	* OBS: Não tem efeito em tarefa que já começou a ser executada. */
	protected boolean canceled;
	/** Mensagem a ser exibida no Modal */
	protected String message;
	/** Tipo de Tarefa que está sendo executada */
	public int task;
	/** Resultado da execução da tarefa */
	public Object result;
	/** Janela modal para apresentar a tarefa */
	protected Dialog modal;

	private static final int PRE_EXECUTE = 1;
	private static final int POST_EXECUTE = 2;
	private static final int PUBLISH_PROGRESS = 3;
	
	public AbstractTask(TaskHandler taskHandler, int task, String message)
	{
		// Tying the handler to the main looper is what lets execute run on a worker thread while
		// its results are still delivered on the UI thread.
		super(Looper.getMainLooper());
		this.taskHandler = taskHandler;
		this.canceled = false;
		this.message = message;
		this.task = task;
		this.result = null;
	}

	/** Cancela a execução da tarefa em background */
	public synchronized void cancel()
	{
		canceled = true;
	}
	
	/**
	 * Called on the service's background thread; implementations store their outcome in result
	 * before returning.
	 */
	public abstract void execute();

	/**
	 * Cancellation is checked again here because cancel may happen after the message was queued; a
	 * canceled task never reaches the TaskHandler.
	 */
	@Override
    public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case POST_EXECUTE:
				try
				{
					// Exceptions from the handler are caught so one failing callback cannot crash
					// the main looper.
					if (taskHandler != null && ! canceled)
						taskHandler.postExecuteTask(result, task);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case PUBLISH_PROGRESS:
				try
				{
					if (taskHandler != null && ! canceled)
						taskHandler.publishProgress(msg.obj, this);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
	}
	
	/** Quer dizer se a execução da tarefa em background foi cancelada */
	public synchronized boolean isCanceled()
	{
		return canceled;
	}
	
	/** Para informar a tarefa que finalizou */
	public void postExecute()
	{
		Message msg;
		try
		{
			if (taskHandler != null && ! canceled)
			{
				// PRE_EXECUTE is declared but never sent or handled; only POST_EXECUTE and
				// PUBLISH_PROGRESS reach handleMessage.
				msg = super.obtainMessage(POST_EXECUTE);
				msg.sendToTarget();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Para informar a tarefa em status de execução */
	public void publishProgress(Object progress)
	{
		Message msg;
		try
		{
			if (taskHandler != null && ! canceled)
			{
				msg = super.obtainMessage(PUBLISH_PROGRESS);
				// The progress object is passed as is and read later on the main thread, so the
				// caller should not change it after this call.
				msg.obj = progress;
				msg.sendToTarget();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
