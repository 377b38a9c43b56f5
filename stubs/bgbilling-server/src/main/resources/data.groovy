// Billing server stand-in: the seed data. Each list is a list of records; dates are yyyy-MM-dd, counted back
// from today so that the current month always has data.
def day = { int monthsBack, int dayOfMonth ->
    def month = java.time.LocalDate.now().minusMonths(monthsBack)
    month.withDayOfMonth(Math.min(dayOfMonth, month.lengthOfMonth())).toString()
}

[
    // The credentials every SOAP call and plain request must carry (the site's bgbilling.user and password).
    server: [user: 'mybgbilling', password: 'mybgbilling-secret'],

    contracts: [
        [id: 1, title: '1001', password: 'alpha1', comment: 'Иванов Иван Иванович', dateFrom: '2023-02-01',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [1], limit: -100,
         limitMaxDecrease: 500, limitMaxDays: 10],
        [id: 2, title: '1002', password: 'beta2', comment: 'ООО «Ромашка»', dateFrom: '2024-05-15',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [2], modules: [], limit: 0],
    ],

    modules: [
        [id: 1, name: 'inet', title: 'Интернет'],
    ],

    plugins: [
        [name: 'ru.seltevo.bgbilling.plugins.news', enabled: true],
        [name: 'ru.seltevo.bgbilling.plugins.helpdesk', enabled: true],
        [name: 'ru.seltevo.bgbilling.plugins.notification', enabled: true],
        [name: 'ru.seltevo.bgbilling.plugins.dispatch', enabled: true],
        [name: 'ru.seltevo.bgbilling.plugins.documents', enabled: true],
    ],

    users: [
        [id: 1, name: 'Оператор'],
    ],

    labels: [
        [id: 1, title: 'Частные лица'],
        [id: 2, title: 'Организации'],
    ],

    news: [
        [id: 1, title: 'Плановые работы', body: 'В ночь на субботу возможны перерывы связи.\nПриносим извинения.', date: day(0, 1), labels: []],
        [id: 2, title: 'Новый тариф для дома', body: 'Тариф «Домашний» теперь со скоростью 200 Мбит/с.', date: day(1, 10), labels: [1]],
        [id: 3, title: 'Закрывающие документы', body: '<data>Акты за прошлый месяц <b>готовы</b>.</data>', date: day(1, 20), labels: [2]],
    ],

    parameterGroups: [
        [id: 1, title: 'Абонент', attributes: [
            [id: 1, title: 'ФИО', type: 1, read: true, write: false],
            [id: 2, title: 'Адрес', type: 1, read: true, write: true],
            [id: 3, title: 'E-mail', type: 6, read: true, write: true],
            [id: 4, title: 'Телефон', type: 7, read: true, write: true],
            [id: 5, title: 'С договором ознакомлен', type: 3, read: true, write: false],
        ]],
    ],

    parameters: [
        [contractId: 1, parameterId: 1, value: 'Иванов Иван Иванович'],
        [contractId: 1, parameterId: 2, value: 'г. Уфа, ул. Ленина, д. 1, кв. 5'],
        [contractId: 1, parameterId: 3, value: ['ivanov@example.org']],
        [contractId: 1, parameterId: 4, value: ['+7 (917) 000-11-22']],
        [contractId: 2, parameterId: 1, value: 'ООО «Ромашка»'],
        [contractId: 2, parameterId: 3, value: ['office@romashka.example']],
    ],

    paymentTypes: [
        [id: 1, title: 'Наличные'],
        [id: 2, title: 'Банковская карта'],
    ],

    chargeTypes: [
        [id: 1, title: 'Разовая услуга'],
        [id: 2, title: 'Оборудование'],
    ],

    payments: [
        [id: 1, contractId: 1, date: day(2, 3), sum: 600, typeId: 1, comment: ''],
        [id: 2, contractId: 1, date: day(1, 4), sum: 500, typeId: 2, comment: 'Онлайн'],
        [id: 3, contractId: 1, date: day(0, 2), sum: 450, typeId: 2, comment: 'Онлайн'],
        [id: 4, contractId: 2, date: day(1, 6), sum: 3000, typeId: 1, comment: 'Счёт 17'],
    ],

    charges: [
        [id: 1, contractId: 1, date: day(1, 12), sum: 150, typeId: 1, comment: 'Выезд мастера'],
        [id: 2, contractId: 2, date: day(0, 1), sum: 1200, typeId: 2, comment: 'Роутер'],
    ],

    accounts: [
        [contractId: 1, date: day(2, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(1, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(0, 1), title: 'Абонентская плата', sum: 400],
        [contractId: 2, date: day(1, 28), title: 'Абонентская плата', sum: 900],
    ],

    actions: [
        [id: 1, title: 'Обещанный платёж', description: 'Продлить работу услуг на 3 дня'],
    ],

    // Plugins: helpdesk (categories with parentId 0, their subcategories; topics, messages from the customer
    // (userIdFrom 0) or a manager, files), notifications, dispatch and documents.
    helpdeskCategories: [
        [id: 1, parentId: 0, title: 'Интернет'],
        [id: 2, parentId: 1, title: 'Нет связи'],
        [id: 3, parentId: 1, title: 'Низкая скорость'],
        [id: 4, parentId: 0, title: 'Оплата'],
    ],

    helpdeskTopics: [
        [id: 1, contractId: 1, title: 'Пропадает связь по вечерам', categoryId: 1, subcategoryId: 2, comm: 2, commValue: 'ivanov@example.org', dateOpen: day(0, 1), closed: false],
        [id: 2, contractId: 1, title: 'Не прошёл платёж', categoryId: 4, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(1, 5), closed: false],
        [id: 3, contractId: 1, title: 'Смена тарифа', categoryId: 1, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(2, 10), dateClose: day(2, 12), closed: true],
        [id: 4, contractId: 2, title: 'Акт сверки', categoryId: 4, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(0, 1), closed: false],
        [id: 5, contractId: 1, title: 'Вопрос по счёту', categoryId: 4, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(0, 2), closed: false],
        [id: 6, contractId: 2, title: 'Подключение офиса', categoryId: 1, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(1, 3), closed: false],
        [id: 7, contractId: 2, title: 'Выделенный IP-адрес', categoryId: 1, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(1, 7), closed: false],
        [id: 8, contractId: 2, title: 'Счёт на предоплату', categoryId: 4, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(1, 12), closed: false],
        [id: 9, contractId: 2, title: 'Замена роутера', categoryId: 1, subcategoryId: 2, comm: 0, commValue: '', dateOpen: day(1, 20), closed: false],
        [id: 10, contractId: 2, title: 'Смена реквизитов', categoryId: 4, subcategoryId: 0, comm: 0, commValue: '', dateOpen: day(2, 2), closed: false],
    ],

    helpdeskMessages: [
        [id: 1, topicId: 1, userIdFrom: 0, date: day(0, 1), body: 'Каждый вечер после 20:00 пропадает интернет.', read: true],
        [id: 2, topicId: 1, userIdFrom: 1, date: day(0, 1), body: 'Пришлите, пожалуйста, результат проверки линии.', read: false],
        [id: 3, topicId: 2, userIdFrom: 0, date: day(1, 5), body: 'Платёж картой не зачислен.', read: true],
        [id: 4, topicId: 2, userIdFrom: 1, date: day(1, 6), body: 'Платёж зачислен, квитанция во вложении.', read: true],
        [id: 5, topicId: 3, userIdFrom: 0, date: day(2, 10), body: 'Хочу перейти на тариф «Домашний».', read: true],
        [id: 6, topicId: 4, userIdFrom: 0, date: day(0, 1), body: 'Пришлите акт сверки за квартал.', read: true],
        [id: 7, topicId: 4, userIdFrom: 1, date: day(0, 1), body: 'Акт будет готов к концу недели.', read: false],
        [id: 8, topicId: 5, userIdFrom: 0, date: day(0, 2), body: 'Почему в счёте две абонентские платы?', read: true],
    ],

    helpdeskFiles: [
        [id: 1, messageId: 4, title: 'receipt.txt', data: 'Квитанция: 500 руб., зачислено.'],
    ],

    helpdeskParams: [
        [contractId: 1, params: ['comm.mode': '2', 'comm.email.value': 'ivanov@example.org']],
    ],

    notifications: [
        [id: 1, contractId: 1, date: day(0, 1), title: 'Счёт выставлен', text: 'Выставлен счёт за текущий месяц.', read: false],
        [id: 2, contractId: 1, date: day(1, 2), title: 'Платёж зачислен', text: 'Зачислен платёж 500 руб.', read: true],
        [id: 3, contractId: 1, date: day(1, 1), title: 'Плановые работы', text: 'В ночь на субботу возможны перерывы связи.', read: false],
        [id: 4, contractId: 2, date: day(0, 1), title: 'Счёт выставлен', text: 'Выставлен счёт за текущий месяц.', read: false],
    ],

    contactTypes: [
        [id: 1, title: 'E-mail'],
        [id: 2, title: 'SMS'],
    ],

    dispatchContacts: [
        [id: 1, contractId: 1, contactTypeId: 1, value: 'ivanov@example.org'],
        [id: 2, contractId: 1, contactTypeId: 2, value: '+79170001122'],
        [id: 3, contractId: 2, contactTypeId: 1, value: 'office@romashka.example'],
    ],

    // A personal dispatch is sent on the days (bits 0-6 for Monday to Sunday) of each subscription.
    dispatches: [
        [id: 1, title: 'Новости компании', contactTypeId: 1, personal: false],
        [id: 2, title: 'Напоминание о балансе', contactTypeId: 2, personal: true],
    ],

    dispatchSubscriptions: [
        [id: 1, contractId: 1, dispatchId: 1, contacts: [1], days: 0, comment: '', active: true],
        [id: 2, contractId: 1, dispatchId: 2, contacts: [2], days: 0b0000001, comment: 'по понедельникам', active: true],
    ],

    documentTypes: [
        [id: 1, title: 'Договор'],
        [id: 2, title: 'Акт'],
    ],

    documentJournals: [
        [id: 1, title: 'Основной журнал'],
    ],

    documentStatuses: [
        [id: 1, title: 'Создан'],
        [id: 2, title: 'Подписан'],
    ],

    documents: [
        [id: 1, contractId: 1, title: 'Договор оказания услуг', createDate: day(2, 1), typeId: 1, journalId: 1],
        [id: 2, contractId: 1, title: 'Акт за прошлый месяц', createDate: day(1, 28), typeId: 2, journalId: 1],
        [id: 3, contractId: 2, title: 'Договор оказания услуг', createDate: day(1, 15), typeId: 1, journalId: 1],
    ],

    documentFiles: [
        [id: 1, documentId: 1, title: 'contract.txt', data: 'Договор оказания услуг связи № 1001.'],
        [id: 2, documentId: 2, title: 'act.txt', data: 'Акт выполненных работ.'],
        [id: 3, documentId: 3, title: 'contract.txt', data: 'Договор оказания услуг связи № 1002.'],
    ],

    documentStatusLog: [
        [documentId: 1, statusId: 1, date: day(2, 1), comment: ''],
        [documentId: 1, statusId: 2, date: day(2, 3), comment: 'Подписан абонентом'],
        [documentId: 2, statusId: 1, date: day(1, 28), comment: ''],
        [documentId: 3, statusId: 1, date: day(1, 15), comment: ''],
    ],
]
