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
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [1, 11, 12, 13, 14, 22, 23, 24, 25, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86], limit: -100,
         limitMaxDecrease: 500, limitMaxDays: 10],
        [id: 2, title: '1002', password: 'beta2', comment: 'ООО «Ромашка»', dateFrom: '2024-05-15',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [2], modules: [12, 21], limit: 0],
        // Payments: a contract of its own for the tests that pay, so that other contracts' balances stay as seeded.
        [id: 80, title: '1080', password: 'pay80', comment: 'Петров Пётр Петрович', dateFrom: '2024-03-01',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86], limit: 0],
        // A contract with two sub-contracts that take money from it (balance sub-mode 1); the second shows saldo
        // (balance mode 0) and may not lower its limit.
        [id: 3, title: '1003', password: 'gamma3', comment: 'Сидоров Сидор Сидорович', dateFrom: '2022-09-01',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [], limit: 0],
        [id: 4, title: '1003-1', password: 'sub31', comment: 'Сидоров: дача', dateFrom: '2023-04-01',
         paramGroupId: 1, balanceMode: 1, balanceSubMode: 1, superCid: 3, labels: [1], modules: [], limit: 0],
        [id: 5, title: '1003-2', password: 'sub32', comment: 'Сидоров: гараж', dateFrom: '2023-06-01',
         paramGroupId: 1, balanceMode: 0, balanceSubMode: 1, superCid: 3, labels: [1], modules: [], limit: 0],
        // Has not accepted the terms yet (parameter 5 is off): the site asks it to confirm them.
        [id: 6, title: '1004', password: 'delta4', comment: 'Кузнецова Анна Петровна', dateFrom: '2025-01-10',
         paramGroupId: 1, balanceMode: 1, superCid: 0, labels: [1], modules: [], limit: 0],
    ],

    modules: [
        [id: 1, name: 'inet', title: 'Интернет'],
        [id: 11, name: 'license', title: 'Лицензии'],
        [id: 12, name: 'megogo', title: 'Megogo'],
        [id: 13, name: 'rentsoft', title: 'Rentsoft'],
        [id: 14, name: 'softline', title: 'Softline'],
        // Payments: prepaid cards and the payment modules (banks and payment systems).
        [id: 70, name: 'card', title: 'Карты оплаты'],
        [id: 71, name: 'agr', title: 'AGR'],
        [id: 72, name: 'alfabank', title: 'Альфа-Банк'],
        [id: 73, name: 'assist', title: 'Assist'],
        [id: 74, name: 'bvcom', title: 'BVCom'],
        [id: 75, name: 'chronopay', title: 'ChronoPay'],
        [id: 76, name: 'moneta', title: 'Moneta'],
        [id: 77, name: 'paymaster', title: 'PayMaster'],
        [id: 78, name: 'payonline', title: 'PayOnline'],
        [id: 79, name: 'psb', title: 'ПСБ'],
        [id: 80, name: 'qiwi', title: 'Qiwi'],
        [id: 81, name: 'robokassa', title: 'Robokassa'],
        [id: 82, name: 'sberbank', title: 'Сбербанк'],
        [id: 83, name: 'tinkoff', title: 'Тинькофф'],
        [id: 84, name: 'uniteller', title: 'Uniteller'],
        [id: 85, name: 'vepay', title: 'Vepay'],
        [id: 86, name: 'yoomoney', title: 'ЮMoney'],
        [id: 21, name: 'bill', title: 'Счета'],
        [id: 22, name: 'cerbercrypt', title: 'Цифровое ТВ'],
        [id: 23, name: 'voice', title: 'Телефония'],
        [id: 24, name: 'phone', title: 'Городской телефон'],
        [id: 25, name: 'voiceip', title: 'IP-телефония'],
    ],

    plugins: [
        [name: 'ru.seltevo.bgbilling.plugins.news', enabled: true],
        [id: 5, name: 'ru.seltevo.bgbilling.plugins.bonus', enabled: true, config: 'tariffOptionsPaymentOnlyWithBonuses=3\r\nbonus.title=Бонусы'],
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
            // the login text of the "textParam" login mode, not shown to the customer
            [id: 6, title: 'Логин', type: 1, read: false, write: false],
            [id: 7, title: 'Тип подключения', type: 4, read: true, write: true],
            [id: 8, title: 'Дата рождения', type: 5, read: true, write: true],
            [id: 9, title: 'Получать рассылку', type: 3, read: true, write: true],
        ]],
    ],

    listItems: [
        [id: 1, parameterId: 7, title: 'Оптика'],
        [id: 2, parameterId: 7, title: 'Медь'],
        [id: 3, parameterId: 7, title: 'Радио'],
    ],

    parameters: [
        [contractId: 1, parameterId: 1, value: 'Иванов Иван Иванович'],
        [contractId: 1, parameterId: 2, value: 'г. Уфа, ул. Ленина, д. 1, кв. 5'],
        [contractId: 1, parameterId: 3, value: ['ivanov@example.org']],
        [contractId: 1, parameterId: 4, value: ['+7 (917) 000-11-22']],
        [contractId: 2, parameterId: 1, value: 'ООО «Ромашка»'],
        [contractId: 2, parameterId: 3, value: ['office@romashka.example']],
        [contractId: 1, parameterId: 6, value: 'ivanov'],
        [contractId: 2, parameterId: 6, value: 'romashka'],
        [contractId: 1, parameterId: 7, value: 1],
        [contractId: 1, parameterId: 8, value: '1980-04-12'],
        [contractId: 1, parameterId: 9, value: false],
        [contractId: 3, parameterId: 1, value: 'Сидоров Сидор Сидорович'],
        [contractId: 4, parameterId: 2, value: 'СНТ «Берёзка», уч. 12'],
        [contractId: 5, parameterId: 2, value: 'ГСК «Мотор», бокс 7'],
        // the terms (content.kernel.confirmParamId of the site) are accepted by all but contract 6
        [contractId: 1, parameterId: 5, value: true],
        [contractId: 2, parameterId: 5, value: true],
        [contractId: 3, parameterId: 5, value: true],
        [contractId: 4, parameterId: 5, value: true],
        [contractId: 5, parameterId: 5, value: true],
        [contractId: 80, parameterId: 5, value: true],
    ],

    paymentTypes: [
        [id: 1, title: 'Наличные'],
        [id: 2, title: 'Банковская карта'],
        [id: 3, title: 'Карта оплаты'],
        [id: 4, title: 'Перевод с договора'],
    ],

    // the payment and charge type of money moved to a sub-contract
    transferTypeId: 4,

    chargeTypes: [
        [id: 1, title: 'Разовая услуга'],
        [id: 2, title: 'Оборудование'],
        [id: 4, title: 'Перевод на субдоговор'],
        [id: 10, title: 'Тарифные опции'],
    ],

    payments: [
        [id: 1, contractId: 1, date: day(2, 3), sum: 600, typeId: 1, comment: ''],
        [id: 2, contractId: 1, date: day(1, 4), sum: 500, typeId: 2, comment: 'Онлайн'],
        [id: 3, contractId: 1, date: day(0, 2), sum: 450, typeId: 2, comment: 'Онлайн'],
        [id: 4, contractId: 2, date: day(1, 6), sum: 3000, typeId: 1, comment: 'Счёт 17'],
        [id: 5, contractId: 3, date: day(1, 2), sum: 2000, typeId: 1, comment: ''],
        [id: 6, contractId: 3, date: day(0, 1), sum: 1000, typeId: 2, comment: 'Онлайн'],
    ],

    charges: [
        [id: 1, contractId: 1, date: day(1, 12), sum: 150, typeId: 1, comment: 'Выезд мастера'],
        [id: 2, contractId: 2, date: day(0, 1), sum: 1200, typeId: 2, comment: 'Роутер'],
        [id: 3, contractId: 3, date: day(1, 15), sum: 300, typeId: 1, comment: 'Настройка'],
        [id: 4, contractId: 3, date: day(0, 1), sum: 200, typeId: 2, comment: 'Кабель'],
    ],

    accounts: [
        [contractId: 1, date: day(2, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(1, 28), title: 'Абонентская плата', sum: 400],
        [contractId: 1, date: day(0, 1), title: 'Абонентская плата', sum: 400],
        [contractId: 2, date: day(1, 28), title: 'Абонентская плата', sum: 900],
    ],

    // Lowerings of the credit limit: the sum, the limit they gave and the day they end.
    limitMovements: [
        [contractId: 1, date: day(1, 5), dateTo: day(1, 12), sum: 200, limit: -300, comment: 'Понижение на 7 дн.'],
        [contractId: 1, date: day(1, 20), dateTo: day(1, 23), sum: 100, limit: -200, comment: 'Понижение на 3 дн.'],
    ],

    // Notes on contracts; those with customer: true the customer sees.
    contractNotes: [
        [id: 1, contractId: 1, date: day(2, 10), title: 'Подключение', comment: 'Кабель проложен по подъезду.', customer: true],
        [id: 2, contractId: 1, date: day(1, 3), title: 'Скидка', comment: 'Скидка 10% до конца года.', customer: true],
        [id: 3, contractId: 1, date: day(0, 1), title: 'Для операторов', comment: 'Звонил с жалобой.', customer: false],
    ],

    // The printable cards of every contract and the lines each prints.
    contractCards: [
        [id: 'card', title: 'Карточка абонента', lines: ['title', 'comment', 'dateFrom', 'parameters']],
        [id: 'balance', title: 'Справка о балансе', lines: ['title', 'comment', 'balance']],
    ],

    // Internet (module inet, id 1): service types with their traffic type links, the contracts' services and their
    // live sessions (30 of contract 1: two pages of 25 for all its services).
    inetServTypes: [
        [id: 1, title: 'Доступ в Интернет', trafficTypeLinkId: 1],
        [id: 2, title: 'Локальная сеть', trafficTypeLinkId: 2],
    ],

    trafficTypes: [
        [id: 1, title: 'Интернет входящий'],
        [id: 2, title: 'Интернет исходящий'],
        [id: 3, title: 'Локальный'],
    ],

    trafficTypeLinks: [
        [id: 1, title: 'Интернет', trafficTypeIds: [1, 2]],
        [id: 2, title: 'Локальная сеть', trafficTypeIds: [3]],
    ],

    // Services log in with their login and password (the Inet login mode); the first session is from this machine
    // (the address login mode).
    inetServs: [
        [id: 1, moduleId: 1, contractId: 1, parentId: 0, typeId: 1, title: 'ivanov', login: 'ivanov-net', password: 'net1', dateFrom: '2023-02-01'],
        [id: 2, moduleId: 1, contractId: 1, parentId: 1, typeId: 2, title: 'ivanov-lan', dateFrom: '2023-02-01'],
        [id: 3, moduleId: 1, contractId: 1, parentId: 0, typeId: 1, title: 'ivanov-dacha', dateFrom: '2023-06-01', dateTo: day(2, 28)],
    ],

    inetSessions: (1..30).collect { n ->
        [id: n, moduleId: 1, contractId: 1, status: 1, inetServId: n <= 26 ? 1 : 2, trafficTypeId: n <= 26 ? 1 + n % 2 : 3,
         ip: n == 1 ? '127.0.0.1' : "10.0.0.${n}", start: java.time.LocalDateTime.now().minusMinutes(n * 5).withNano(0).toString(), amount: n * 1048576L]
    },

    // Bills (module bill, id 21): the document types a customer may bill himself with (their positions and proposed
    // amounts), the company's bank accounts, the contracts' bills (17 of contract 2: two pages of 15) and invoices.
    billDocTypes: [
        [id: 1, title: 'Счёт за услуги связи', positions: [[id: 1, title: 'Абонентская плата', amount: 900],
                                                          [id: 2, title: 'Дополнительные услуги', amount: 0]]],
        [id: 2, title: 'Счёт на аванс', positions: [[id: 3, title: 'Аванс', amount: 0]]],
    ],

    bankAccounts: [
        [id: 1, title: 'ПАО «Уралбанк», р/с 40702810000000000001', inUse: true],
        [id: 2, title: 'АО «Башкомбанк», р/с 40702810000000000002', inUse: true],
        [id: 3, title: 'АО «Закрытый банк», р/с 40702810000000000003', inUse: false],
    ],

    billDocuments: (1..17).collect { n ->
        [id: n, contractId: 2, number: "Б-${n}", date: day(17 - n, 5), docTypeId: 1, bankAccountId: 1,
         positions: [[title: 'Абонентская плата', amount: 900], [title: 'Дополнительные услуги', amount: n * 10]]]
    },

    invoiceDocuments: [
        [id: 1, contractId: 2, number: 'СФ-1', date: day(2, 28), sum: 900],
        [id: 2, contractId: 2, number: 'СФ-2', date: day(1, 28), sum: 950],
    ],

    // TV cards (module cerbercrypt, id 22): the packets and their price a day, the contracts' cards and the cards'
    // subscriptions (current, ended and one to start in five days).
    tvPackets: [
        [id: 1, title: 'Базовый', price: 5],
        [id: 2, title: 'Кино', price: 7.5],
        [id: 3, title: 'Спорт', price: 6],
        [id: 4, title: 'Детский', price: 3],
    ],

    userCards: [
        [id: 1, contractId: 1, number: '7001-0001', dateFrom: '2024-01-10'],
        [id: 2, contractId: 1, number: '7001-0002', dateFrom: '2024-03-15'],
    ],

    cardPackets: [
        [id: 1, usercardId: 1, packetId: 1, dateFrom: day(6, 1)],
        [id: 2, usercardId: 1, packetId: 2, dateFrom: day(0, 1)],
        [id: 3, usercardId: 1, packetId: 3, dateFrom: day(5, 1), dateTo: day(2, 28)],
        [id: 4, usercardId: 1, packetId: 4, dateFrom: java.time.LocalDate.now().plusDays(5).toString()],
        [id: 5, usercardId: 2, packetId: 1, dateFrom: day(3, 1)],
        [id: 6, usercardId: 2, packetId: 3, dateFrom: java.time.LocalDate.now().plusDays(5).toString()],
    ],

    // Voice (module voice, id 23): kinds of numbers, destinations, the contracts' numbers and their calls, six this
    // month and six the month before; every third call is free.
    voiceAccountTypes: [
        [id: 1, title: 'Городской номер'],
        [id: 2, title: 'Виртуальный номер'],
    ],

    voiceDestinations: [
        [id: 1, title: 'Уфа'],
        [id: 2, title: 'Москва'],
        [id: 3, title: 'Казахстан'],
    ],

    voiceAccounts: [
        [id: 1, contractId: 1, typeId: 1, title: '+7 347 200-10-01', dateFrom: '2023-02-01'],
        [id: 2, contractId: 1, typeId: 2, title: '+7 347 200-10-02', dateFrom: '2024-01-01'],
    ],

    voiceSessions: (1..12).collect { n ->
        [id: n, contractId: 1, accountId: n % 2 == 0 ? 2 : 1, start: day(n <= 6 ? 0 : 1, n <= 6 ? n : n - 6) + 'T10:15:00',
         duration: 60 * n, from: n % 2 == 0 ? '+7 347 200-10-02' : '+7 347 200-10-01', to: "+7 495 000-00-${10 + n}",
         destinationId: 1 + n % 3, amount: n % 3 == 0 ? 0 : n * 1.5]
    },

    // Phone (module phone, id 24) and VoIP (module voiceip, id 25), read with plain XML requests: the contracts'
    // numbers and logins and their calls, 20 this month and 4 the month before; direction 1 incoming, 2 outgoing.
    phoneItems: [
        [id: 1, contractId: 1, title: '+7 347 210-00-01', dateFrom: '2023-02-01'],
        [id: 2, contractId: 1, title: '+7 347 210-00-02', dateFrom: '2023-02-01', dateTo: day(1, 10)],
    ],

    phoneCalls: (1..24).collect { n ->
        [id: n, accountId: n <= 20 ? 1 : 2, start: day(n <= 20 ? 0 : 1, n <= 20 ? 1 + n % 10 : n - 20) + "T${10 + n % 10}:00:00",
         from: n <= 20 ? '+7 347 210-00-01' : '+7 347 210-00-02', to: "+7 347 300-00-${10 + n}",
         destination: n % 2 == 0 ? 'Уфа' : 'Москва', service: n % 4 == 0 ? 'Междугородная связь' : 'Местная связь',
         duration: 30 * n, direction: 2, amount: n % 2 == 0 ? 0 : n * 2]
    },

    voipLogins: [
        [id: 1, contractId: 1, title: 'sip-ivanov', dateFrom: '2023-02-01'],
        [id: 2, contractId: 1, title: 'sip-office', dateFrom: '2024-01-01'],
    ],

    voipCalls: (1..24).collect { n ->
        [id: n, accountId: n % 3 == 0 ? 2 : 1, start: day(n <= 20 ? 0 : 1, n <= 20 ? 1 + n % 10 : n - 20) + "T${10 + n % 10}:30:00",
         from: n % 2 == 0 ? "+7 347 400-00-${10 + n}" : 'sip-ivanov', to: n % 2 == 0 ? 'sip-ivanov' : "+7 495 500-00-${10 + n}",
         destination: n % 2 == 0 ? 'Уфа' : 'Москва', duration: 45 * n, direction: n % 2 == 0 ? 1 : 2, amount: n % 2 == 0 ? 0 : n]
    },

    actions: [
        [id: 1, title: 'Обещанный платёж', description: 'Продлить работу услуг на 3 дня'],
        [id: 2, title: 'Вызов мастера', description: 'Мастер позвонит, чтобы договориться о визите'],
        // Offered only where the site's activateModuleActions names it: adds the Internet module to the contract.
        [id: 3, title: 'Подключить Интернет', description: 'Подключение услуги без визита в офис', moduleId: 1],
    ],

    // Contract statuses: the customer may suspend the contract (after confirming the fee) and resume it.
    statuses: [
        [id: 0, title: 'Активен', customer: true],
        [id: 1, title: 'В подключении'],
        [id: 3, title: 'Приостановлен', customer: true, confirm: 'Приостановка стоит 50 руб. в месяц. Приостановить договор?'],
        [id: 4, title: 'Закрыт'],
    ],

    contractStatuses: [
        [id: 1, contractId: 1, status: 1, dateFrom: '2023-02-01', dateTo: '2023-02-09', comment: 'Новый договор'],
        [id: 2, contractId: 1, status: 0, dateFrom: '2023-02-10', dateTo: day(3, 14), comment: 'Подключён'],
        [id: 3, contractId: 1, status: 3, dateFrom: day(3, 15), dateTo: day(2, 14), comment: 'Отпуск'],
        [id: 4, contractId: 1, status: 0, dateFrom: day(2, 15), comment: 'Изменено абонентом'],
        [id: 5, contractId: 2, status: 0, dateFrom: '2024-05-15', comment: 'Подключён'],
    ],

    // Tariff plans: changeTo lists the plans a contract may change to from the plan.
    tariffPlans: [
        [id: 1, title: 'Домашний 100', titleWeb: 'Домашний 100 Мбит/с', useTitleInWeb: true, changeTo: [2, 3, 9]],
        [id: 2, title: 'Домашний 200', titleWeb: 'Домашний 200 Мбит/с', useTitleInWeb: true, changeTo: [1, 3]],
        [id: 3, title: 'Домашний 500', titleWeb: 'Домашний 500 Мбит/с', useTitleInWeb: true, changeTo: [1, 2]],
        [id: 4, title: 'ТВ Базовый', titleWeb: 'ТВ Базовый', useTitleInWeb: true, changeTo: [5]],
        [id: 5, title: 'ТВ Расширенный', titleWeb: 'ТВ Расширенный', useTitleInWeb: true, changeTo: [4]],
        [id: 6, title: 'Антивирус', titleWeb: 'Антивирус', useTitleInWeb: true],
        [id: 7, title: 'Офис', titleWeb: 'Офис', useTitleInWeb: true, changeTo: [8]],
        [id: 8, title: 'Офис Плюс', titleWeb: 'Офис Плюс', useTitleInWeb: true, changeTo: [7]],
        [id: 9, title: 'Домашний 1000', titleWeb: 'Домашний 1000 Мбит/с', useTitleInWeb: true],
    ],

    // The plans of a group (rows with ids of their own) and the dates they may be chosen (plan 9 only from next month).
    tariffGroups: [
        [id: 1, title: 'Частные лица', plans: [[id: 11, tariffPlanId: 1], [id: 12, tariffPlanId: 2], [id: 13, tariffPlanId: 3],
                [id: 14, tariffPlanId: 4], [id: 15, tariffPlanId: 5], [id: 16, tariffPlanId: 6], [id: 17, tariffPlanId: 9, date1: day(-1, 1)]]],
        [id: 2, title: 'Организации', plans: [[id: 21, tariffPlanId: 7], [id: 22, tariffPlanId: 8]]],
    ],

    contractTariffGroups: [
        [contractId: 1, tariffGroupId: 1],
        [contractId: 2, tariffGroupId: 2],
    ],

    // Plans on contracts; plan 6 was added by the operator from next month (not a change, so not cancellable).
    contractTariffs: [
        [id: 1, contractId: 1, tariffPlanId: 1, dateFrom: '2023-02-01', comment: 'Интернет'],
        [id: 2, contractId: 1, tariffPlanId: 4, dateFrom: '2024-01-01', comment: 'Телевидение'],
        [id: 3, contractId: 1, tariffPlanId: 6, dateFrom: day(-1, 1), comment: 'Подарок оператора'],
        [id: 4, contractId: 2, tariffPlanId: 7, dateFrom: '2024-05-15', comment: ''],
    ],

    // Tariff options and their activation modes; option 3 is paid only with bonuses (the bonus plugin's config).
    tariffOptions: [
        [id: 1, title: 'Турбо', description: 'Скорость x2', enable: true, modes: [
            [id: 1, title: 'На месяц', chargeSumma: 100, chargeTypeId: 10, deactivable: true, reactivable: true]]],
        [id: 2, title: 'Антивирус', description: 'Защита двух устройств', enable: true, modes: [
            [id: 2, title: 'На месяц', chargeSumma: 150, chargeTypeId: 10, deactivable: true, reactivable: true],
            [id: 3, title: 'На год', chargeSumma: 1500, chargeTypeId: 10],
            [id: 6, title: 'Пробная неделя', chargeSumma: 0, chargeTypeId: 10]]],
        [id: 3, title: 'Кинозал', description: 'Фильмы на неделю', enable: true, modes: [
            [id: 4, title: 'На неделю', chargeSumma: 50, chargeTypeId: 10]]],
        [id: 4, title: 'Статический IP', description: 'Снят с продажи', enable: false, modes: [
            [id: 5, title: 'На месяц', chargeSumma: 200, chargeTypeId: 10]]],
    ],

    contractTariffOptions: [
        [id: 1, contractId: 1, optionId: 1, modeId: 1, timeFrom: day(1, 5)],
        [id: 2, contractId: 1, optionId: 2, modeId: 3, timeFrom: day(14, 1), timeTo: day(2, 1)],
        [id: 3, contractId: 1, optionId: 2, modeId: 2, timeFrom: day(2, 1), timeTo: day(1, 1), deactivated: true],
    ],

    // Bonuses: contract 1 takes part; bonuses pay half of a tariff option's charge.
    bonusContracts: [[contractId: 1]],
    bonusPercents: [[chargeTypeId: 10, percent: 50]],
    bonusPayments: [
        [id: 1, contractId: 1, date: day(2, 10), sum: 300, comment: 'Бонус за стаж', activeFrom: day(2, 10)],
        [id: 2, contractId: 1, date: day(1, 15), sum: 200, comment: 'Приведи друга', activeFrom: day(1, 15), activeTo: day(-6, 15)],
        [id: 3, contractId: 1, date: day(0, 1), sum: 100, comment: 'За автоплатёж', activeFrom: day(-1, 1)],
    ],
    bonusCharges: [
        [id: 1, contractId: 1, date: day(1, 20), sum: 80, typeId: 10, comment: 'Тарифная опция «Турбо»'],
    ],

    // One-time passwords that log a contract in once (login.xhtml?passwordOnce=<code>).
    passwordOnce: [
        [code: 'once-7Kq2', contractId: 1],
    ],

    // Licences (module 11): the products (copies) of contracts, their components with the price of one unit, and
    // orders: type 0 test (term in days) or 1 permanent; status 0 new, 1 confirmed, 2 rejected; licenseId is the
    // licence that holds a confirmed order (0 while none does).
    licenseCopies: [
        [id: 1, contractId: 1, title: 'Система расчётов (сервер)', key: 'A1B2-C3D4-E5F6'],
        [id: 2, contractId: 1, title: 'Система расчётов (тестовый стенд)', key: 'F7E8-D9C0-B1A2'],
    ],
    licenseComponents: [
        [id: 1, copyId: 1, title: 'Ядро', unlimited: 1, price: 0],
        [id: 2, copyId: 1, title: 'Модуль Inet', unlimited: 0, price: 10],
        [id: 3, copyId: 1, title: 'Модуль Voice', unlimited: 0, price: 25],
        [id: 4, copyId: 2, title: 'Ядро', unlimited: 1, price: 0],
    ],
    licenseOrders: [
        [id: 1, copyId: 1, componentId: 1, count: 0, type: 1, status: 1, term: 0, date: day(3, 5), licenseId: 1],
        [id: 2, copyId: 1, componentId: 2, count: 500, type: 1, status: 1, term: 0, date: day(3, 5), licenseId: 1],
        [id: 3, copyId: 1, componentId: 2, count: 200, type: 1, status: 1, term: 0, date: day(1, 10), licenseId: 0],
        [id: 4, copyId: 1, componentId: 3, count: 50, type: 0, status: 1, term: 30, date: day(1, 12), licenseId: 0],
        [id: 5, copyId: 1, componentId: 3, count: 100, type: 1, status: 0, term: 0, date: day(0, 1), licenseId: 0],
        [id: 6, copyId: 1, componentId: 2, count: 300, type: 1, status: 2, term: 0, date: day(2, 3), licenseId: 0],
        [id: 7, copyId: 1, componentId: 3, count: 10, type: 0, status: 0, term: 14, date: day(0, 2), licenseId: 0],
        [id: 8, copyId: 2, componentId: 4, count: 0, type: 0, status: 1, term: 90, date: day(2, 1), licenseId: 0],
    ],
    licenses: [
        [id: 1, contractId: 1, copyId: 1, date: day(3, 6), orderIds: [1, 2]],
    ],

    // Services of the modules (the Megogo subscriptions are services of module 12).
    services: [
        [id: 101, moduleId: 12, title: 'Megogo Оптимальный'],
        [id: 102, moduleId: 12, title: 'Megogo Максимальный'],
        [id: 103, moduleId: 12, title: 'Megogo Кино'],
        [id: 104, moduleId: 12, title: 'Megogo Спорт'],
        [id: 105, moduleId: 12, title: 'Megogo Детям'],
    ],

    // Megogo (module 12): logins, the offered subscriptions by service id (type 1 main, 2 additional), try-and-buy
    // offers (type 1 only on a first connection, type 2 once per service) and the contracts' subscriptions
    // (status 1: unsubscribed, ends with the month).
    megogoRedirectUrl: 'https://megogo.example/auth?login=',
    megogoCredentials: [
        [contractId: 1, login: 'megogo1001', status: 0],
    ],
    megogoSubscriptions: [
        [id: 1, sid: 101, type: 1],
        [id: 2, sid: 102, type: 1],
        [id: 3, sid: 103, type: 2],
        [id: 4, sid: 104, type: 2],
        [id: 5, sid: 105, type: 2],
    ],
    megogoTryAndBuy: [
        [sid: 102, type: 1, title: 'Попробовать бесплатно'],
        [sid: 104, type: 2, title: 'Попробовать за 1 ₽'],
    ],
    megogoContractSubscriptions: [
        [id: 1, contractId: 1, serviceId: 101, status: 0, dateFrom: day(3, 1)],
        [id: 2, contractId: 1, serviceId: 103, status: 1, dateFrom: day(1, 1), dateTo: day(0, 31)],
        [id: 3, contractId: 1, serviceId: 105, status: 0, dateFrom: day(1, 15)],
    ],

    // Rentsoft (module 13): the storefront's HTML; {contract} and {uri} are filled in per call.
    rentsoftStorefront: '<div class="rs-storefront" data-contract="{contract}"><h3>Витрина Rentsoft</h3><p id="rs-uri">Раздел: {uri}</p></div>',

    // Softline (module 14): categories and products (pictures drawn in their colour), subscriptions (status 1
    // active, 2 suspended).
    softlineCategories: [
        [id: 1, title: 'Антивирусы', color: '#2e7d32'],
        [id: 2, title: 'Офисные программы', color: '#1565c0'],
    ],
    softlineProducts: [
        [id: 1, categoryId: 1, title: 'Антивирус Домашний', description: 'Защита одного компьютера', price: 150, periodType: 'MONTH', amountOfDays: 0, color: '#43a047', download: 'https://soft.example/av-home'],
        [id: 2, categoryId: 1, title: 'Антивирус Семейный', description: 'Защита трёх устройств', price: 1490, periodType: 'YEAR', amountOfDays: 0, color: '#66bb6a', download: 'https://soft.example/av-family'],
        [id: 3, categoryId: 2, title: 'Офисный пакет', description: 'Текстовый редактор и таблицы', price: 20, periodType: 'DAY', amountOfDays: 7, color: '#1e88e5', download: 'https://soft.example/office'],
    ],
    softlineSubscriptions: [
        [id: 1, contractId: 1, productId: 1, status: 1, startDate: day(1, 5), email: 'ivanov@example.org'],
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

    // Prepaid cards: the number and PIN top the balance up by the sum once.
    cards: [
        [number: '1000200030004001', pin: '1111', sum: 300],
        [number: '1000200030004002', pin: '2222', sum: 500],
        [number: '1000200030004003', pin: '3333', sum: 1000],
    ],

    // Autopayment modes and their limits, offered by the payment modules listed.
    autopaymentModes: [
        [mode: 'AUTO', modules: ['alfabank', 'chronopay', 'paymaster', 'sberbank', 'tinkoff', 'uniteller', 'vepay'],
         daySumMax: 1000, weekSumMax: 3000, monthSumMax: 10000],
        [mode: 'WEEK', modules: ['alfabank', 'chronopay', 'paymaster', 'sberbank', 'tinkoff', 'uniteller', 'vepay'],
         sumMin: 100, sumMax: 2000],
        [mode: 'MONTH', modules: ['alfabank', 'chronopay', 'paymaster', 'sberbank', 'tinkoff', 'uniteller', 'vepay'],
         sumMin: 300, sumMax: 5000],
    ],
]
