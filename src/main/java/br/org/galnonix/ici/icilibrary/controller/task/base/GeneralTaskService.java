package br.org.galnonix.ici.icilibrary.controller.task.base;

import android.app.Activity;

import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

/**
 * Service that starts the worker thread on demand when the first task is added.
 */
public class GeneralTaskService extends AbstractTaskService
{
	/**
	 * Constructor
	 * @param activity Activity associada a tarefa de background que esta sendo executada
	 */
	public GeneralTaskService(Activity activity)
	{
		super(activity);
	}

	/**
	 * Adiciona a tarefa a lista a ser executada pela thread de segundo plano. 
	 * @param task Tarefa em segundo plano a ser adicionada
	 */
	public synchronized void addTask(AbstractTask task)
	{
		// Starting first ensures the worker exists before the task is queued and go is called.
		super.startService();
		super.addAbstractTask(task);
	}

	public synchronized void removeTasks()
	{
		super.removeAbstractTask();
	}

	/** Seta nova activity na thread ativa */
	public void setActivity(BaseActivity activity)
	{
		// Lets a new activity take over after a rotation or screen change; later modals are shown
		// on it.
		this.activity = activity;
	}

	public synchronized void stop()
	{
		super.stopService();
	}
}
