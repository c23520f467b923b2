package unnamed

/**
 * Hands out the DocumentRepository instance each time get is called.
 */
object DefaultInstanceProvider : AbstractLambda<DocumentRepository>(0), Supplier<DocumentRepository> {
    override fun get(): DocumentRepository = DocumentRepository.getInstance()
}
