/*
 * Task on AbstractTask that hands the base class its handler, task code and a fixed status text,
 * and keeps a string parameter given at construction.
 */
package br.org.galnonix.ici.appcuritiba.controller.task;

import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

public class ECidadaoTask extends AbstractTask {

    //region Field
    private final String strParam;
    //endregion

    //region Constructor
    public ECidadaoTask(TaskHandler taskHandler, int task, String strParam) {
        super(taskHandler, task, "Buscando informações...");
        // Final, so this constructor is the only place the string parameter is ever set.
        this.strParam = strParam;
    }
    //endregion

    //region Métodos da classe AbstractTask
    @Override
    public void execute() {
        switch (task) {

        }
    }
    //endregion
}
