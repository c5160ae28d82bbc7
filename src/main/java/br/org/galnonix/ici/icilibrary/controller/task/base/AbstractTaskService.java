package br.org.galnonix.ici.icilibrary.controller.task.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.util.Vector;

/** Thread principal para execucao de tarefas demoradas */
public abstract class AbstractTaskService implements Runnable
{
	/** Tempo maximo de espera da thread por novas tarefas */
	private static final int TIME_OUT = 60000;
	
	/** Grupo da Thread background */
	private static final ThreadGroup group = new ThreadGroup("sac");
	/** Lista de tarefas a serem executadas em background. As mais novas serah inseridas na ultima posicao */
	private Vector<AbstractTask> tasks;
	/** Indica se a thread background esta trabalhando (fora de espera) */
	private boolean working;
	/**
	 * Loop flag for run; set by startService and cleared by stopService.
	 */
	private boolean running;
	/**
	 * The task now being processed; stopService marks it canceled so its result is not delivered.
	 */
	private AbstractTask tarefa;
	protected Activity activity;
	/** Prioridade da thread background */
	private int priority = Thread.NORM_PRIORITY;

	/**
	 * Constructor
	 * @param activity Activity onde as tarefas exibem a janela modal
	 */
	public AbstractTaskService(Activity activity)
	{
		this.activity = activity;
		running = false;
		working = false;
		this.tasks = new Vector<>(0);
	}
	
	/** Modal para bloquear a tela durante a execução de uma tarefa para
	* impedir que o usuário execute alguma ação durante esta tarefa  */
	private Dialog getProgessModal(String message)
	{
		/* Pré-construido o dialog modal para poder manipulá-lo. */
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.template_dialog_modal, null);
		((TextView) view.findViewById(R.id.title)).setText(message);
		View cancelar = view.findViewById(R.id.cancelar);
		if (cancelar != null)
			cancelar.setVisibility(View.GONE);
		builder.setView(view);
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * Tasks are taken in FIFO order: index 0 is the oldest, since addAbstractTask appends at the
	 * end.
	 */
	synchronized private AbstractTask getTask(boolean remove)
	{
		if (tasks.size() > 0)
			if (remove)
				return tasks.remove(0);
			else
				return tasks.get(0);
		return null;
	}

	/**
	 * Wakes the worker only while it is idle in pause; a worker that is busy picks up new tasks on
	 * its next loop pass.
	 */
	private synchronized void go()
	{
		if (! working)
			try
			{
				notify();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * With a timeout the worker wakes every TIME_OUT ms (60 s) even without notify, then checks
	 * running and the queue again.
	 */
	private synchronized void pause(int timeout)
	{
		try
		{
			working = false;
			if (tasks.isEmpty())
			{
				if (timeout > 0)
					wait(timeout);
				else
					wait();
			}
			working = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Put a modal window to block user screen  
	 * Coloca uma janela modal para bloquear a tela do usuário
	 */
	private synchronized Dialog showModal(final AbstractTask tarefa)
	{
		// Skipped when the activity is gone or finishing, so the task runs with no modal and a
		// dialog is never shown on a dead window.
		if (activity != null && ! activity.isFinishing() && ! activity.isDestroyed())
		{
			activity.runOnUiThread(() -> {
				if (tarefa != null)
				{
					if (tarefa.modal != null && tarefa.modal.isShowing())
						tarefa.modal.dismiss();
					tarefa.modal = null;
					/* Exibe a janela modal com a mensagem da tarefa */
					if (Util.temValor(tarefa.message))
					{
						tarefa.modal = getProgessModal(tarefa.message);
						tarefa.modal.show();
					}
				}
			});
		}
		// Always returns null; the dialog is stored in tarefa.modal on the UI thread, later than
		// this method returns.
		return null;
	}

	protected synchronized void addAbstractTask(AbstractTask task)
	{
		if (task != null)
		{
			tasks.add(task);
			go();
		}
	}

	/**
	 * Only clears tasks that are still queued; the task already running is not affected.
	 */
	protected void removeAbstractTask()
	{
		if (! tasks.isEmpty())
		{
			if (tasks.size() > 0)
				tasks.removeAllElements();
		}
	}

	/**
	 * Remove a modal window to unblock user screen  
	 * Remove uma janela modal para desbloquear a tela do usuário
	 */
	public synchronized Dialog removeModal(final AbstractTask tarefa)
	{
		if (activity != null && ! activity.isFinishing() && ! activity.isDestroyed())
		{
			// Dismissal is posted to the UI thread, so it queues after the showModal post for the
			// same task and runs after it.
			activity.runOnUiThread(() -> {
				if (tarefa != null && tarefa.modal != null && tarefa.modal.isShowing())
					tarefa.modal.dismiss();
				if (tarefa != null) tarefa.modal = null;
			});
		}
		return null;
	}

	/**
	 * Worker loop: drain the queue, then wait up to TIME_OUT for new work, until stopService
	 * clears running.
	 */
	@Override
	public void run()
	{
		while (running)
		{
			while (running)
			{
				/* Get the first task in the que */
				/* Pega a primeira tarefa da fila */
				tarefa = this.getTask();
				if (tarefa != null)
				{
					/* Thread Monitoring */
					/* Monitoração da Thread */
					try
					{
						// Tasks canceled while still queued are skipped and get no modal.
						if (! tarefa.isCanceled())
						{
							/* Show modal window in the parent of the task before the start of the implemented execution */
							/* Exibe uma janela modal no pai da tarefa antes do inicio da execução implementada */
							showModal(tarefa);
							/* Execute the task that was inherited from the class AbstractTask */
							/* Executa a tarefa herdada da classe AbstractTask */
							tarefa.execute();
						}
					} catch (Exception e)
					{
						/* Falha da tarefa é ignorada; o término ainda é informado abaixo */
					} finally
					{
						/* Informa para a tarefa do pai que a execução em segundo plano foi finalizada */
						if (tarefa != null && ! tarefa.isCanceled())
							tarefa.postExecute();
						/* Remove the modal window from the parent of the task */
						/* Remove a janela modal do pai da tarefa */
						removeModal(tarefa);
					}
				}
				else
					break;
			}
			// Once the queue is empty the thread blocks here; go or stopService wakes it.
			if (running)
				pause(TIME_OUT);
		}
	}

	/** Inicia o servico */
	public synchronized void startService()
	{
		if (! running)
		{
			running = true;
			working = false;
			// Each start makes a new thread in the shared "sac" group; calling again while running
			// does nothing.
			Thread thread = new Thread(group, this);
			thread.setPriority(priority);
			thread.start();
		}
	}

	/** Para o servico */
	public synchronized void stopService()
	{
		if (running)
		{
			running = false;
			if (tarefa != null)
				tarefa.canceled = true;
			// Wakes the idle worker so it sees running == false and the thread ends.
			go();
		}
	}

	private synchronized AbstractTask getTask()
	{
		return getTask(true);
	}
}
