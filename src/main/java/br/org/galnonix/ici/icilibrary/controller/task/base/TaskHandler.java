package br.org.galnonix.ici.icilibrary.controller.task.base;

/**
 * Both callbacks are called on the main thread through AbstractTask, and only if the task was not
 * canceled.
 */
public interface TaskHandler
{
	/** Executada na thread principal após a conclusão da execução em segundo plano */
	public abstract void postExecuteTask(Object result, int task);

	/** Publica no processamento principal algum resultado da tarefa em background */
	public abstract void publishProgress(Object progress, AbstractTask task);
}
