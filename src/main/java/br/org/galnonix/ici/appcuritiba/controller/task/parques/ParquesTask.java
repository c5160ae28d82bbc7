/*
 * Performs one park request per task instance against the app's /api/v4/parque endpoints. execute
 * casts the inherited objParam to the input the task code expects and calls the matching method,
 * which builds an AppCuritibaClient and leaves the outcome in the inherited result field. Check-in
 * and extension fill the request's user id from AppCuritiba.usuario before sending. Failures are
 * stored in mixed forms: usually a message string, but checkout and extension store the
 * BaseClientException object itself for client errors, so readers of result must check its type.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.parques;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.parque.ParqueRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueDadosCheckInAtivoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueInicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.parque.ParqueResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import java.util.List;

public class ParquesTask extends GestorTask{

	public ParquesTask(TaskHandler handler, int task, Object objeto) {
		super(handler, task, objeto);
	}

    @Override
	public void execute(){
        // Each code needs a matching objParam type: String for 599, EnderecoModel for 560,
        // ParqueRequest for 561 and 563, Integer for 562. A wrong type throws ClassCastException
        // here, outside any try block. Unknown codes do nothing.
        switch(task){
            case 599:
                pesquisarParques((String)objParam);
                break;
            case 560:
                listarParqueInicio((EnderecoModel)objParam);
                break;
            case 561:
                ParqueRequest parqueRequest = (ParqueRequest) objParam;
                checkinParque(parqueRequest);
                break;
            case 563:
                ParqueRequest estenderParqueRequest = (ParqueRequest) objParam;
                estenderPemanenciaParque(estenderParqueRequest);
                break;
            case 562:
                // A null Integer would fail when unboxed into checkoutParque's int parameter.
                Integer parqueVisitaId = (Integer)objParam;
                checkoutParque(parqueVisitaId);
                break;
        }
	}

    public void checkoutParque(int parqueVisitaId){
        try {
            // Ids of zero or below are rejected without sending a request.
            if(parqueVisitaId > 0) {
                AppCuritibaClient cl = new AppCuritibaClient(true);
                ParqueRequest parqueRequest = new ParqueRequest();
                parqueRequest.parqueVisitaId = parqueVisitaId;
                cl.doPut("/api/v4/parque/checkout", parqueRequest, Object.class);
                // The response body is discarded, and true marks success.
                result = true;
            }else{
                result = "Dados inválidos.";
            }
        } catch (BaseClientException e) {
            result = e;
        } catch (Exception e) {
            result = e.getMessage();
        }
    }

     /**
     * Pesquisa parques pelo nome.
     *
     */
    private List<ParqueResponse> pesquisarParques(String nomeParque){
    	// The name is substituted into the query as given, and the page size is fixed at 5. A null
    	// name makes replace throw, which ends in the generic message.
    	try{
            AppCuritibaClient cl = new AppCuritibaClient(true);
            List<ParqueResponse> lista = (List<ParqueResponse>) cl.doGetList("/api/v4/parque/pesquisa?pesquisa={parque}&quantidade={quantidade}"
                    .replace("{parque}", nomeParque)
                    .replace("{quantidade}", "5"), null, ParqueResponse.class);
            result = lista;
            return lista;
    	}catch (BaseClientException e) {
            result = e.getMessage();
        }catch (Exception e) {
        	result = "Não foi possível listar os dados.";
		}
    	return  null;
    }

    public ParqueInicioResponse listarParqueInicio(EnderecoModel endereco){
        try{
            AppCuritibaClient cl = new AppCuritibaClient(true);
            // A null AppCuritiba.usuario, endereco or coordinate throws and ends as the generic
            // message. The three placeholders are distinct, so the order of the replace calls does
            // not matter.
            ParqueInicioResponse lista = cl.doGet("/api/v4/parque/inicio/{usuarioId}?latitude={latitude}&longitude={longitude}"
                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id))
                    .replace("{longitude}", endereco.Longitude)
                    .replace("{latitude}", endereco.Latitude), ParqueInicioResponse.class);
            result = lista;
            return lista;
        }catch (BaseClientException e) {
            result = e.getMessage();
        }catch (Exception e) {
            result = "Não foi possível listar as informações.";
        }
        return  null;
    }

    /**
     * Checkin no parque.
     *
     */
    public void checkinParque(ParqueRequest parqueRequest){
        try{
            if(parqueRequest != null) {
                // Writes the current user's id into the passed-in request object itself, not into
                // a copy.
                parqueRequest.usuarioId = AppCuritiba.usuario.id;
                AppCuritibaClient cl = new AppCuritibaClient(true);
                ParqueDadosCheckInAtivoResponse retorno =  (ParqueDadosCheckInAtivoResponse) cl.doPost("/api/v4/parque/checkin", parqueRequest, ParqueDadosCheckInAtivoResponse.class);
                result = retorno;
            }else{
                result = "Dados inválidos.";
            }
        }catch (Exception e) {
            result = e.getMessage();
        }
    }

    /**
     * @param parqueRequest
     * Prorrogar a visita do usuario no parque..
     */
    public void estenderPemanenciaParque(ParqueRequest parqueRequest){
        try{
            if(parqueRequest != null) {
                // Fills the user id the same way as check-in, and the reply is parsed as the same
                // ParqueDadosCheckInAtivoResponse type.
                parqueRequest.usuarioId = AppCuritiba.usuario.id;
                AppCuritibaClient cl = new AppCuritibaClient(true);
                ParqueDadosCheckInAtivoResponse retorno = (ParqueDadosCheckInAtivoResponse) cl.doPut("/api/v4/parque/estenderPermanencia", parqueRequest, ParqueDadosCheckInAtivoResponse.class);
                result = retorno;
            }else{
                result = "Dados inválidos.";
            }
        }catch (BaseClientException e) {
            result = e;
        }catch (Exception e) {
            result = e.getMessage();
        }
    }
}
