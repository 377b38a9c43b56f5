/*
 * Builds the news list shown to the current contract: populate reads the contract's label ids and
 * wraps the filtering in an Async.of supplier, which getNewsList returns the result of. getAllNews
 * feeds that filter from a static cache shared by all sessions. It refreshes the cache under a
 * lock at most once per 13 minutes and normalises each body as it loads.
 */
package ru.seltevo.mybgbilling.kernel.news;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.plugins.news.common.bean.News;
import ru.seltevo.bgbilling.plugins.news.common.service.NewsService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

/**
 * Бин для списка новостей.
 * Позволяет ограничить отображение новости только для договоров с определенными метками.
 * Кэширует список новостей (глобальная статическая переменная).
 *
 */
@Named
@SessionScoped
@BGInjection
public class NewsBean extends AbstractBean implements Serializable {

	/**
 	 * Дата и время, когда обновился кэш
 	 */
 	private static volatile long NEWS_CACHE_TIME = 0;
	/**
	 * Shared by every instance of the bean and replaced as a whole inside getAllNews while
	 * NEWS_CACHE_MUTEX is held.
	 */
	private static volatile List<News> NEWS_CACHE = new ArrayList<>();
	private static final Object NEWS_CACHE_MUTEX = new Object();

 	@BGInject(module = false)
 	private NewsService newsService;

 	@BGInject(module = false)
 	private ContractLabelService contractLabelService;

 	private Supplier<List<News>> newsList;

 	@Override
 	protected void init() throws BGException {
 		populate();
 	}

	public void populate() throws BGException {
		// Label ids are fetched now, on the calling thread, and captured by the filter below.
		List<Integer> labelIds = contractLabelService.getContractLabelIds(customerBean.getContractId());

		newsList = Async.of(() -> {
			// A set drops a news item that would otherwise be added more than once, keeping the
			// server order.
			final Set<News> newsSet = new LinkedHashSet<>();
			for (News news : getAllNews()) {
				// A news item without labels goes to every contract; one with labels only if at
				// least one is among the contract's, e.g. labels [3, 7] match a contract labelled
				// [7].
				if (news.getContractLabelIds() == null || news.getContractLabelIds().isEmpty()) {
					newsSet.add(news);
				} else {
					for (int id : news.getContractLabelIds()) {
						if (labelIds.contains(id)) {
							newsSet.add(news);
							break;
						}
					}
				}
			}
			return new ArrayList<>(newsSet);
		});
	}

	private List<News> getAllNews() throws BGException {
		synchronized (NEWS_CACHE_MUTEX) {
			// кэш считается актуальным 13 минут
			long millis = System.currentTimeMillis();
			// While NEWS_CACHE_TIME is still 0 this test fails, so the first call always loads.
			if (millis < NEWS_CACHE_TIME + TimeUnit.MINUTES.toMillis(13)) {
				// возвращаем старый список из кэша
				return NEWS_CACHE;
			}
			// Without the service the old cache is returned, initially empty, and the timestamp
			// stays unchanged, so the next call tries again.
			if (newsService != null) {
				List<News> newsList = newsService.newsList(new Page(1, 100));
				newsList = Utils.maskNull(newsList);

				for (News news : newsList) {
					String body = news.getBody().trim();
					// A body starting with <data> loses its first 6 and last 7 characters, which
					// fits <data>...</data>; a body without <br> tags gets each newline turned
					// into <br/>.
					if (body.startsWith("<data>")) {
						body = body.substring(6, body.length() - 7);
					} else if (!body.contains("<br>") && !body.contains("<br/>")) {
						body = body.replaceAll("\n", "<br/>");
					}
					news.setBody(body);
				}
				NEWS_CACHE = newsList;
				NEWS_CACHE_TIME = millis;
			}
			return NEWS_CACHE;
		}
	}

	public List<News> getNewsList() throws BGException {
 		return newsList.get();
 	}
}
