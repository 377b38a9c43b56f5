/* Billing server stand-in: news for customers. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.news.common.bean.News;
import ru.seltevo.bgbilling.plugins.news.common.service.NewsService;
import ru.seltevo.common.model.Page;

@WebService(endpointInterface = "ru.seltevo.bgbilling.plugins.news.common.service.NewsService", serviceName = "NewsService", targetNamespace = "http://service.common.news.plugins.bgbilling.seltevo.ru/", portName = "NewsServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class NewsServiceImpl extends Endpoint implements NewsService {

    /** The newest news first, one page of them. */
    @Override
    public List<News> newsList(Page page) throws BGException {
        return state().find("news", r -> true).stream().map(r -> {
            News news = new News();
            news.setId(State.integer(r, "id"));
            news.setTitle(State.string(r, "title"));
            news.setBody(State.string(r, "body"));
            news.setDate(State.date(r, "date"));
            news.setContractLabelIds(State.integers(r, "labels"));
            return news;
        }).sorted(Comparator.comparing(News::getDate).reversed())
                .skip((long) (page.getPageIndex() - 1) * page.getPageSize()).limit(page.getPageSize()).collect(Collectors.toList());
    }
}
